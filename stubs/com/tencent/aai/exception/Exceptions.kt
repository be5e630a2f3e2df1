// Stand-in for the AAI SDK's exceptions: a failure on this side and one the service reports.
package com.tencent.aai.exception

class ClientException(message: String) : Exception(message)

class ServerException(message: String) : Exception(message)
