/*
 * Supplies the app colour scheme, and getTheme always returns the fixed Theme.Green.
 */
package com.brilatia.arya.app

import com.brilatia.arya.utils.theme.Theme

/**
 * 应用主题配置
 */
object ThemeConfig {
    
    private val defaultTheme: Theme = Theme.Green

    /**
     * 配色
     */
    fun getTheme(): Theme {
        return defaultTheme
    }
    
}
