/*
 * Lists the four bottom-bar tabs in display order with their labels.
 */
package com.braretia.os

enum class MainTab(val title: String) {
    ME("Я"),
    TRAINING("ТРЕНИРОВКА"),
    FOOD("ПИТАНИЕ"),
    MORE("ЕЩЁ")
}
