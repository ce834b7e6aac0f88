package app.navigation

import d.b.k.i_2
import d.l.d.q.f_2

/**
 * Holds a replaceable delegate, so it can be swapped after this holder is built.
 */
class DelegateHolder(var delegate: i_2) : f_2()
