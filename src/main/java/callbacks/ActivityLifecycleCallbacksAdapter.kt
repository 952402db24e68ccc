package callbacks

/** [lifecycle.ActivityLifecycleCallbacks] as a class, for Java subclasses that override a few callbacks. */
abstract class ActivityLifecycleCallbacksAdapter : lifecycle.ActivityLifecycleCallbacks
