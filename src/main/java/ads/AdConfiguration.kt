package ads

import com.zenrolio.foundation.advertising.IAdExecutionContext

/** One ad unit id and how to build its ad units. */
abstract class AdConfiguration(val adUnitId: String) {
    /** An ad unit that needs no network; none by default. */
    open fun createStaticAdUnit(executionContext: IAdExecutionContext): Any? = null
}
