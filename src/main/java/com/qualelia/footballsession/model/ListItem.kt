/*
 * Generic holder that tags up to two optional objects with an integer type.
 */
package com.qualelia.footballsession.model

data class ListItem<T, U>(var type: Int = 0, var obj: T? = null, var obj2: U? = null)
