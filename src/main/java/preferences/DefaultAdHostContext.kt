/*
 * An AdHostContext with no members of its own, using the interface's defaults.
 */
package preferences

import context.AdHostContext

class DefaultAdHostContext : AdHostContext
