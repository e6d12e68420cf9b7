/*
 * Orders items by their Prog start value; every item must be a Prog, since both are cast before
 * comparing.
 */
package quavozo.tv.netvideo

import quavozo.tv.netvideo.MainPlayer.EpgGuide.Prog
import java.util.Comparator

internal class ProgStartComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val p1 = (o1 as Prog).start
        val p2 = (o2 as Prog).start

        return if (p1 === p2) 0 // Misma referencia: se consideran iguales
        else p1!!.compareTo(p2!!)
    }
}
