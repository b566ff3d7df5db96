/*
 * Reads the installed package's version name once, when the singleton is built. A failed lookup or
 * a null name leaves an empty string.
 */
package com.lornenor.app.core.network

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** 应用自身信息（版本名取自安装包）。 */
@Singleton
class AppInfoProvider @Inject constructor(
    @ApplicationContext context: Context,
) {
    val versionName: String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()
}
