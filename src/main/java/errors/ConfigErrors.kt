package errors

import util.errors.Errors

object ConfigErrors {
    @JvmStatic
    fun missingProvider(type: Class<*>): Nothing = Errors.missingProvider(type)
}
