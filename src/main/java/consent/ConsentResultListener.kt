package consent

interface ConsentResultListener {
    fun onResult(reason: ConsentReason)
}
