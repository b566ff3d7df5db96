/*
 * Builds AuthRepositoryImpl from five providers: MemberAuthApi, MemberUserApi,
 * MallPreferencesDataSource, a CoroutineDispatcher and a Set of SessionFlushHook. get() reads each
 * provider once, in that order, and passes the values straight to newInstance, which calls the
 * constructor with the same argument order. No value is cached between calls, so each get() yields
 * a new repository and a fresh read of the hook set. The two create overloads differ only in
 * provider type; javax.inject providers are adapted first.
 */
package com.lornenor.app.core.data.repository;

import com.lornenor.app.core.data.session.SessionFlushHook;
import com.lornenor.app.core.datastore.MallPreferencesDataSource;
import com.lornenor.app.core.network.api.MemberAuthApi;
import com.lornenor.app.core.network.api.MemberUserApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import java.util.Set;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AuthRepositoryImpl_Factory implements Factory<AuthRepositoryImpl> {
  private final Provider<MemberAuthApi> memberAuthApiProvider;

  private final Provider<MemberUserApi> memberUserApiProvider;

  private final Provider<MallPreferencesDataSource> preferencesProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  /**
   * The whole hook set arrives as one injected value. Which hooks it holds, and in what iteration
   * order, is decided by the binding behind this provider, not here.
   */
  private final Provider<Set<SessionFlushHook>> sessionFlushHooksProvider;

  public AuthRepositoryImpl_Factory(Provider<MemberAuthApi> memberAuthApiProvider,
      Provider<MemberUserApi> memberUserApiProvider,
      Provider<MallPreferencesDataSource> preferencesProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<Set<SessionFlushHook>> sessionFlushHooksProvider) {
    this.memberAuthApiProvider = memberAuthApiProvider;
    this.memberUserApiProvider = memberUserApiProvider;
    this.preferencesProvider = preferencesProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.sessionFlushHooksProvider = sessionFlushHooksProvider;
  }

  @Override
  public AuthRepositoryImpl get() {
    // If any provider throws, the providers after it are not read and no repository is built.
    return newInstance(memberAuthApiProvider.get(), memberUserApiProvider.get(), preferencesProvider.get(), ioDispatcherProvider.get(), sessionFlushHooksProvider.get());
  }

  public static AuthRepositoryImpl_Factory create(
      javax.inject.Provider<MemberAuthApi> memberAuthApiProvider,
      javax.inject.Provider<MemberUserApi> memberUserApiProvider,
      javax.inject.Provider<MallPreferencesDataSource> preferencesProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider,
      javax.inject.Provider<Set<SessionFlushHook>> sessionFlushHooksProvider) {
    // Each provider is wrapped on its own. Because the five parameter types are all distinct, a
    // misplaced argument fails to compile rather than injecting the wrong dependency.
    return new AuthRepositoryImpl_Factory(Providers.asDaggerProvider(memberAuthApiProvider), Providers.asDaggerProvider(memberUserApiProvider), Providers.asDaggerProvider(preferencesProvider), Providers.asDaggerProvider(ioDispatcherProvider), Providers.asDaggerProvider(sessionFlushHooksProvider));
  }

  public static AuthRepositoryImpl_Factory create(Provider<MemberAuthApi> memberAuthApiProvider,
      Provider<MemberUserApi> memberUserApiProvider,
      Provider<MallPreferencesDataSource> preferencesProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<Set<SessionFlushHook>> sessionFlushHooksProvider) {
    return new AuthRepositoryImpl_Factory(memberAuthApiProvider, memberUserApiProvider, preferencesProvider, ioDispatcherProvider, sessionFlushHooksProvider);
  }

  public static AuthRepositoryImpl newInstance(MemberAuthApi memberAuthApi,
      MemberUserApi memberUserApi, MallPreferencesDataSource preferences,
      CoroutineDispatcher ioDispatcher, Set<SessionFlushHook> sessionFlushHooks) {
    return new AuthRepositoryImpl(memberAuthApi, memberUserApi, preferences, ioDispatcher, sessionFlushHooks);
  }
}
