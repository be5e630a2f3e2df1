// Stand-in for the AAI SDK's credential providers: they hand the secret key to the recognizer.
package com.tencent.aai.auth

abstract class AbsCredentialProvider(val secretKey: String?)

class LocalCredentialProvider(secretKey: String?) : AbsCredentialProvider(secretKey)
