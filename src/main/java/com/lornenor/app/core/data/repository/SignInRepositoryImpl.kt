/*
 * Supplies SignInRepository for injection; it takes no dependencies and has no members.
 */
package com.lornenor.app.core.data.repository

import javax.inject.Inject

class SignInRepositoryImpl @Inject constructor() : SignInRepository
