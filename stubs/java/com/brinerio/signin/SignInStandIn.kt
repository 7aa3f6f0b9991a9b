// Stand-in for the sign-in service: signs in through the server stand-in's /signin, then asks /api/user who the user is.
package com.brinerio.signin

import android.content.Context
import com.brinerio.emarketplace.R
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

object SignInStandIn {

    /**
     * Signs in with the configured credentials: the string resources signin_email / signin_password,
     * overridden by the system properties zc.signin.email / zc.signin.password.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun signIn(context: Context): ZOHOUser {
        return signIn(System.getProperty("zc.signin.email") ?: context.getString(R.string.signin_email),
            System.getProperty("zc.signin.password") ?: context.getString(R.string.signin_password))
    }

    /**
     * The user becomes the framework's current user; a failed sign-in leaves nobody signed in.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun signIn(email: String, password: String): ZOHOUser {
        ZOHOCreator.setCurrentUser(null)
        try {
            val token = JSONObject(NetworkUtil.postURL(ZOHOCreator.serverUrl + "/signin", listOf("email" to email, "password" to password))).getString("token")
            val json = JSONObject(NetworkUtil.getURL(ZOHOCreator.serverUrl + "/api/user?access_token=" + URLEncoder.encode(token, "UTF-8")))
            val addresses = json.getJSONArray("emailAddresses")
            val user = ZOHOUser(json.optString("name"), List(addresses.length()) { addresses.getString(it) }, token)
            ZOHOCreator.setCurrentUser(user)
            return user
        } catch (e: JSONException) {
            throw ZCException("Sign-in failed", ZCException.ERROR_OCCURED, e.toString())
        }
    }
}
