package ui.toggle

import A0.b_2
import a0.h_2
import androidx.compose.foundation.e_2
import androidx.compose.ui.platform.J0_2
import androidx.compose.ui.platform.L0_2
import x.w_2
import z.m_2
import z0.i_2
import z0.o_2
import z0.v_2
import z0.x_2

/**
 * Configure component to create a toggle button with semantics and click event.
 * Toggle buttons support two states (checked/unchecked) to represent an on/off state
 * that a user can change.
 *
 * The checked state is taken purely from [value]; a click calls [onValueChange]
 * with the inverted [value].
 */
public fun h_2.toggleable(
    value: Boolean,
    interactionSource: m_2,
    indication: w_2?,
    enabled: Boolean,
    role: i_2?,
    onValueChange: (Boolean) -> Unit
): h_2 = J0_2.b(
    this,
    if (J0_2.c()) {
        { info: L0_2 ->
            info.b("toggleable")
            // These recorded names match the parameter names, so inspector entries line up with
            // the call site.
            info.a().b("value", value)
            info.a().b("interactionSource", interactionSource)
            info.a().b("indication", indication)
            info.a().b("enabled", enabled)
            info.a().b("role", role)
            info.a().b("onValueChange", onValueChange)
        }
    } else {
        // The info lambda above is only built when J0_2.c() returns true.
        J0_2.a()
    },
    h_2.a_5.triStateToggleable(
        b_2.a(value),
        interactionSource,
        indication,
        enabled,
        role
    ) {
        // This negates the value captured at this call, not any newer state. The checked state
        // changes only when the caller passes the new value back in.
        onValueChange(!value)
    }
)

/**
 * Configure component to create a toggle button with toggle state, semantics and click event.
 *
 * @param state toggle state exposed to semantics
 * @param interactionSource [m_2] that will be used to dispatch the event.
 * @param indication indication to be shown when widget is pressed.
 * @param enabled whether or not this is enabled
 * @param role the type of user interface element. Accessibility services might use this
 * to describe the element.
 * @param onClick will be called when user clicked on the toggleable element, a callback should
 *        change the toggle [A0.a_2] as needed at it's callsite.
 */
fun h_2.triStateToggleable(
    state: A0.a_2,
    interactionSource: m_2,
    indication: w_2?,
    enabled: Boolean,
    role: i_2?,
    onClick: () -> Unit
): h_2 = J0_2.b(
    this,
    if (J0_2.c()) {
        { info: L0_2 ->
            info.b("triStateToggleable")
            // This records the same state that is written to semantics below.
            info.a().b("state", state)
            info.a().b("enabled", enabled)
            info.a().b("role", role)
            info.a().b("interactionSource", interactionSource)
            info.a().b("indication", indication)
            info.a().b("onClick", onClick)
        }
    } else {
        // As above, inspector info is only built when J0_2.c() returns true.
        J0_2.a()
    },
    o_2.c(
        e_2.c(h_2.a_5, interactionSource, indication, enabled, null, role, onClick, 8, null),
        false,
        { receiver: x_2 ->
            v_2.a0(receiver, state)
        },
        1,
        null
    )
)
