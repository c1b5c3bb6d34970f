package com.renretor.app.fcount.fcount.network

import java.io.IOException

/**
 * An IOError generated when reading from an InputStream.
 */
class InputReadError(message: String, cause: Throwable) : IOException(message, cause)
