/*
 * Koin definition that builds SettingsExportViewModel, taking each of its three constructor
 * arguments from the scope and ignoring the parameters.
 */
package com.melletix.k9.ui.settings

import com.melletix.k9.ui.settings.export.SettingsExportViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val SettingsExportViewModelFactory = { scope: Scope, _: DefinitionParameters ->
    SettingsExportViewModel(
        scope.get(),
        scope.get(),
        scope.get()
    )
}
