package app.sequence

import kotlin.sequences.constrainOnce

/**
 *  将迭代器转换为Sequence
 */
fun <T> Iterator<T>.asSequence(): Sequence<T> = Sequence { this }.constrainOnce()
