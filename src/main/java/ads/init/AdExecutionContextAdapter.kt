package ads.init

import com.zenrolio.foundation.advertising.IAdExecutionContext
import context.AdHostContext

/** Hands the host context to ad units as their execution context. */
class AdExecutionContextAdapter(val hostContext: AdHostContext) : IAdExecutionContext
