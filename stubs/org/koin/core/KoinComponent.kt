// Bridge to the served Koin 2.2.3 for the Koin 2.0/2.1 names the older code imports (org.koin.core.KoinComponent,
// org.koin.core.inject): 2.2.3 keeps them in org.koin.core.component, which does the work.
package org.koin.core

import org.koin.core.component.inject as componentInject
import org.koin.core.parameter.ParametersDefinition

typealias KoinComponent = org.koin.core.component.KoinComponent

/** Lazily gets the instance of [T] that the Koin modules define, made with the given parameters. */
inline fun <reified T : Any> KoinComponent.inject(noinline parameters: ParametersDefinition? = null): Lazy<T> =
    componentInject(parameters = parameters)
