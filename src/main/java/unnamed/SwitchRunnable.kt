/*
 * Packs many different deferred calls into one Runnable. The opcode fixed at construction selects
 * which call run() makes, and target is cast to the type that branch expects. A target of the
 * wrong type for its opcode fails with ClassCastException only when run() executes, not at
 * construction. Opcodes 0 through 28 are matched explicitly, and any other value, negatives
 * included, falls to the else branch.
 */
package unnamed

import com.ironsource.Ee
import com.ironsource.mediationsdk.logger.IronSourceError
import com.my.target.n6
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import yads.n13

class SwitchRunnable(
    @JvmField val target: Any,
    @JvmField val opcode: Int,
) : Runnable {
    override fun run() {
        when (opcode) {
            0 -> com.my.target.mj.a(target as com.my.target.mj)
            1 -> n13.a(target as yads.o13)
            2 -> (target as n6).a()
            3 -> com.my.target.na.b(target as com.my.target.na)
            4 -> (target as com.applovin.impl.o3).notifyDataSetChanged()
            5 -> com.my.target.o9.a(target as com.my.target.o9)
            6 -> (target as com.zmaticoo.sdk.base.common.executor.p).b()
            7 -> yads.pg.a(target as yads.og)
            8 -> (target as com.my.target.pj).b()
            9 -> com.my.target.q7.b(target as com.my.target.q7)
            10 -> com.startapp.sdk.internal.q7.a(target as com.startapp.sdk.internal.q7)
            // This branch closes the connection held in target.
            11 -> (target as HttpURLConnection).disconnect()
            // The AtomicReference is passed along with null as the second argument.
            12 -> com.startapp.sdk.internal.q8.a(target as AtomicReference<*>, null)
            13 -> com.my.target.qa.b(target as com.my.target.qa)
            14 -> (target as yads.qc0).a()
            15 -> com.chartboost.sdk.impl.rb.a(target as com.chartboost.sdk.impl.rb)
            16 -> com.ironsource.re.e(target as com.ironsource.me)
            17 -> (target as com.zmaticoo.sdk.flow.components.video.s).a()
            18 -> (target as io.appmetrica.analytics.impl.s1).e()
            19 -> (target as com.applovin.impl.s2).notifyDataSetChanged()
            20 -> yads.sc0.a(target as yads.mc0)
            21 -> com.ironsource.se.i(target as IronSourceError)
            22 -> com.ironsource.se.j(target as Ee)
            23 -> com.ironsource.se.k(target as com.ironsource.je)
            24 -> com.my.target.tb.a(target as com.my.target.tb)
            25 -> (target as com.zmaticoo.sdk.flow.components.video.template.u).a()
            26 -> com.my.target.u9.a(target as com.my.target.u9)
            27 -> (target as com.my.tracker.obfuscated.v0).a()
            28 -> yads.vg0.b(target as Ref.ObjectRef<*>)
            else -> (target as io.appmetrica.analytics.impl.w0).o()
        }
    }
}
