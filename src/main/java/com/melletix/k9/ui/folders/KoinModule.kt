/*
 * Koin module for the folders UI, registering shared factories, context-bound helpers and the
 * folders view model.
 */
package com.melletix.k9.ui.folders

import android.content.Context
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val foldersUiModule = module {
    single { FolderNameFormatterFactory() }
    // Callers must pass a Context as a parameter, and each request builds a new instance.
    factory { (context: Context) -> FolderNameFormatter(context.resources) }
    factory { (context: Context) -> TagIconProvider(context.resources) }
    // single instance
    single { FoldersLiveDataFactory(get(), get(), get()) }
    viewModel { FoldersViewModel(get()) }
}
