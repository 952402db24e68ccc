package diagnostics

typealias Logger = logging.Logger

object LoggerFactory {
    @JvmStatic
    fun getLogger(tag: String): Logger = logging.LoggerFactory.getLogger(tag)
}
