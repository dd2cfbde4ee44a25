package scheduling

import yb.A_2
import yb.B_2
import yb.w_2

class ObserveOnMainTransformer<T> : B_2<T, T> {
    /**
     * Element type is unchanged. A is applied to upstream before t.
     */
    override fun a(upstream: w_2<T>): A_2<T> =
        upstream
            .A(Yb.a_2.b())
            .t(Ab.a_2.a())
}
