/*
 * Packs many small one-argument callbacks into one class. The kind value picks the branch, first
 * and second hold the captured values that each branch casts to its own types, and p0 is the
 * argument given at call time. Several branches hand a database connection and a captured entity
 * to a dao's b.c, while kinds 9 and 10 run workspec UPDATE statements themselves.
 */
package app.dispatch3

import L.r_2

import O9.A_2

import P9.e_2

import Q9.s_2

import V8.M_2
import V8.U_2

import android.webkit.JsPromptResult

import com.google.android.gms.internal.measurement.G1_2

import java.util.Objects

import l3.G_2

import r6.i_2

import t3.h_2
import t3.j_2
import t3.m_2
import t3.p_2
import t3.u_2

/**
 * Any kind outside 0 to 11, negative ones included, runs the else branch.
 */
class DispatchLambda(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? = when (kind) {

        // Removes the captured second from first.c with removeCallbacks; p0 is ignored.
        0 -> (first as e_2).c.removeCallbacks(second as r_2)

        1 -> {
            val reply = p0 as M_2
            val delegate = first as U_2
            // When reply.d is set, reply.c is treated as an error and passed to G2.b_2.t;
            // requireNonNull throws if c or the logger is null.
            if (reply.d) {
                val logger = delegate.b.a
                val error = Objects.requireNonNull(reply.c)
                Objects.requireNonNull(logger)
                G2.b_2.t(error)
            } else {
                val text = reply.b as String?
                val result = second as JsPromptResult
                // A null text cancels the JavaScript prompt and a non-null one confirms it with
                // that text; both cases return null.
                if (text != null) {
                    result.confirm(text)
                } else {
                    result.cancel()
                }
            }
            null
        }

        2 -> {
            // The cast on second runs first, so a wrong type throws before first.b is called.
            second as W9.c_2
            first as W9.d_2
            first.b(null)
            Unit
        }

        3 -> {
            // first.a(null) runs before second is cast, so a wrong second type fails after that
            // call has already taken effect.
            p0 as p3.c_2
            first as A_2
            first.a(null)
            second as s_2
            second.h(p0)
            Unit
        }

        4 -> {
            val metrix = first as i_2
            val e = p0 as S0.b_2
            val path = second as String
            // The same path goes to e.e first and then to metrix.d.
            e.e(i_2.d, path)
            metrix.d(e, path)
            null
        }

        // Kinds 5 to 8, 11 and the else branch share one shape and differ only in the types they
        // cast to.
        5 -> {
            val connection = p0 as Q2.a_2
            val dao = first as t3.d_2
            dao.b.c(connection, second as t3.a_2)
            Unit
        }

        6 -> {
            val connection = p0 as Q2.a_2
            val dao = first as t3.f_2
            dao.b.c(connection, second as t3.e_2)
            Unit
        }

        7 -> {
            val connection = p0 as Q2.a_2
            val dao = first as j_2
            dao.b.c(connection, second as h_2)
            Unit
        }

        8 -> {
            val connection = p0 as Q2.a_2
            val dao = first as m_2
            dao.b.c(connection, second as t3.l)
            Unit
        }

        9 -> {
            val state = first as G_2
            val uuid = second as String
            val db = p0 as Q2.a_2
            // Index 1 binds the state as converted by k9.b_2.F and index 2 binds the id. The
            // statement is closed in finally even when the update throws.
            val prep = db.z0("UPDATE workspec SET state=? WHERE id=?")
            try {
                prep.c(1, k9.b_2.F(state))
                prep.I(2, uuid)
                prep.u0()
                // This branch returns whatever H4.c_2.g(db) returns, because that call is the
                // value of the try block.
                H4.c_2.g(db)
            }
            finally {
                prep.close()
            }
        }

        10 -> {
            val output = first as l3.i_2
            val uuid = second as String
            val db = p0 as Q2.a_2
            val prep = db.z0("UPDATE workspec SET output=? WHERE id=?")
            try {
                // The output is converted by G1_2.o before binding; unlike kind 9, this branch
                // returns Unit.
                prep.e(1, G1_2.o(output))
                prep.I(2, uuid)
                prep.u0()
            }
            finally {
                prep.close()
            }
            Unit
        }

        11 -> {
            val connection = p0 as Q2.a_2
            val dao = first as t3.s_2
            dao.b.c(connection, second as p_2)
            Unit
        }

        else -> {
            val connection = p0 as Q2.a_2
            val dao = first as u_2
            dao.b.c(connection, second as t3.t)
            Unit
        }

    }
}
