/*
 * Adds app, device and session headers to every outgoing OkHttp request, and for listed paths
 * wraps the exchange in a hybrid AES/RSA envelope. In encrypted mode the request body is read as
 * UTF-8 and encrypted with a fresh AES key. It is then sent as JSON holding the ciphertext under
 * "data" and the RSA-wrapped key under "key". The reply must come back in the same shape and is
 * decrypted with the local private key before the caller sees it. Every other request goes through
 * with headers only.
 */
package com.zenvetia.app.net

import android.content.Context
import android.text.TextUtils

import com.zenvetia.app.utils.AESUtils
import com.zenvetia.app.utils.RSAUtils
import com.zenvetia.app.utils.TTConstants
import com.zenvetia.app.utils.TTGKeyConstants
import com.zenvetia.app.utils.TTToolsUtil
import com.zenvetia.app.utils.TTUserUtils

import java.io.IOException
import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

//context is the context in which the component is located
class NetCryptoIntercept(private val context: Context) : Interceptor {

    /**
     * Entries are matched as substrings of the encoded path, so a longer path such as one ending
     * in "/homePage/v2" is also sent encrypted.
     */
    private val encryptList = arrayListOf<String>(
        "/api/user/config/homePage",
        "/api/aggregation/orderInfo",
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalRequestBuilder = originalRequest.newBuilder()
        originalRequestBuilder.header("Accept", "application/json")
        originalRequestBuilder.header("mchUuid", TTConstants.MCH_UUID)
        originalRequestBuilder.header("appPath", TTConstants.TT_PACKAGE_NAME)
        originalRequestBuilder.header("insideVersion", TTGKeyConstants.VERSION)
        originalRequestBuilder.header("channelId", TTToolsUtil.getChannel(context))
        originalRequestBuilder.header("deviceVersion", TTToolsUtil.getOSVersion())
        originalRequestBuilder.header("deviceId", TTToolsUtil.getIMEI(context))
        originalRequestBuilder.header("deviceType", "2")
        val userinfo = TTUserUtils.getUserInfo(context)
        // Session headers are sent only when a stored access token exists; a missing refresh or
        // HST token becomes an empty header value rather than leaving the header out.
        if (userinfo?.accessToken != null) {
            originalRequestBuilder.header(
                "XR-AccessToken",
                userinfo.accessToken
            )
            originalRequestBuilder.header(
                "XR-RefreshToken",
                if (TextUtils.isEmpty(userinfo.refreshToken)) "" else userinfo.refreshToken
            )
            originalRequestBuilder.header(
                "HST-accessToken", if (!TextUtils.isEmpty(
                        userinfo.accessTokenHst
                    )
                ) userinfo.accessTokenHst else ""
            )
        }
        // Sets the original method and body as the default; the encrypted branch below replaces
        // the body on this same builder.
        originalRequestBuilder.method(originalRequest.method(), originalRequest.body())
        val requestUrl = originalRequest.url().encodedPath()
        if (isEncryptMode(requestUrl)) {
            originalRequestBuilder.header("XR-crypto", "1")

            val requestBody = originalRequest.body()
            if (requestBody != null) {

                val contentType = requestBody.contentType()
                val buffer = okio.Buffer()
                requestBody.writeTo(buffer)

                var bodyText = buffer.readString(Charset.forName("UTF-8"))
                // A new AES key is made for each request, and only its RSA-wrapped form travels
                // with the data, so the server needs the matching private key to read the body.
                val key = AESUtils.generateAESKey()
                bodyText = AESUtils.encrypt(bodyText, key)
                val wrappedKey = RSAUtils.encryptWithLocalPublicKey(key)

                val jsonObject = JSONObject()
                jsonObject.put("data", bodyText)
                jsonObject.put("key", wrappedKey)

                val body =
                    RequestBody.create(contentType, jsonObject.toString())
                // method() changes the shared builder, so the request actually sent is the one
                // built again just below, now carrying the encrypted JSON body.
                originalRequestBuilder.method(originalRequest.method(), body).build()

            }
            // A request without a body still carries the XR-crypto header, and its reply goes
            // through the same decryption path.
            val response: Response = chain.proceed(originalRequestBuilder.build())
            if (response != null) {
                // string() consumes the body, so it can be read only once. An encrypted-mode
                // response must be JSON with string fields "data" and "key"; any other answer (an
                // error status, say) fails the call with an IOException, which reaches onFailure.
                val responseText = response.body()!!.string()
                val mediaType = response.body()!!.contentType()
                val data: String
                val dKey: String
                try {
                    val jsonObject = JSONObject(responseText)
                    data = jsonObject.getString("data")
                    dKey = jsonObject.getString("key")
                } catch (e: JSONException) {
                    throw IOException("HTTP ${response.code()}", e)
                }
                // This reverses the request scheme: the AES key is recovered with the local
                // private key and then used to decrypt the payload. The new response keeps the
                // original status and headers, with a plaintext body under the server's media
                // type.
                val aesKey = RSAUtils.decryptWithLocalPrivateKey(dKey)
                val decodeString = AESUtils.decrypt(data, aesKey)
                val decryptedBody = ResponseBody.create(mediaType, decodeString)
                return response.newBuilder().body(decryptedBody).build()
            }
        }
        return chain.proceed(originalRequestBuilder.build())
    }

    private fun isEncryptMode(url: String): Boolean {
        for (req in encryptList) {
            if (url.contains(req)) {
                return true
            }
        }
        return false
    }
}
