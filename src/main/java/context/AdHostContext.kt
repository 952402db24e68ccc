package context

/** Host services shared by the ad controllers of one ads instance. */
interface AdHostContext
