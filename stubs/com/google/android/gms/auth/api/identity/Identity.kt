// Stand-in for Google sign-in's Identity authorization (a sign-in service, not rebuilt): with an
// account on the request it grants the requested scopes with a fresh random token; without one it
// answers with a resolution (a PendingIntent), and the result intent then grants the pending
// request's scopes, or throws when there is none. Revoking access always succeeds.
package com.google.android.gms.auth.api.identity

import android.accounts.Account
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object Identity {
  @JvmStatic
  fun getAuthorizationClient(context: Context) = AuthorizationClient(context)
}

class AuthorizationClient internal constructor(private val context: Context) {
  fun authorize(request: AuthorizationRequest): Task<AuthorizationResult> {
    if (request.account != null) return Tasks.forResult(grant(request))
    pending = request
    val consent = Intent("com.google.android.gms.auth.api.identity.AUTHORIZE").setPackage(context.packageName)
    return Tasks.forResult(AuthorizationResult(null, emptyList(), PendingIntent.getActivity(context, 0, consent, PendingIntent.FLAG_IMMUTABLE)))
  }

  fun getAuthorizationResultFromIntent(data: Intent?): AuthorizationResult {
    val request = pending.takeIf { data != null } ?: throw ApiException(Status.RESULT_CANCELED)
    pending = null
    return grant(request)
  }

  fun revokeAccess(request: RevokeAccessRequest): Task<Void> = Tasks.forResult(null)

  private fun grant(request: AuthorizationRequest) =
    AuthorizationResult(UUID.randomUUID().toString(), request.requestedScopes.map { it.scopeUri }, null)

  private companion object {
    @Volatile var pending: AuthorizationRequest? = null
  }
}

class AuthorizationRequest private constructor(val requestedScopes: List<Scope>, val account: Account?) {
  class Builder {
    private var scopes = emptyList<Scope>()
    private var account: Account? = null

    fun setRequestedScopes(scopes: List<Scope>) = apply { this.scopes = scopes }

    fun setAccount(account: Account) = apply { this.account = account }

    fun build() = AuthorizationRequest(scopes, account)
  }

  companion object {
    @JvmStatic
    fun builder() = Builder()
  }
}

class AuthorizationResult(val accessToken: String?, val grantedScopes: List<String>, val pendingIntent: PendingIntent?) {
  fun hasResolution() = pendingIntent != null
}

class RevokeAccessRequest private constructor() {
  class Builder {
    fun setScopes(scopes: List<Scope>) = this

    fun setAccount(account: Account) = this

    fun build() = RevokeAccessRequest()
  }

  companion object {
    @JvmStatic
    fun builder() = Builder()
  }
}
