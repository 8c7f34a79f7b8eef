package team.starlight.tipperbridge

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    @Test
    fun everyBindingInflatesItsLayout() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_TipperBridge)
        val inflater = LayoutInflater.from(context)
        val names = listOf(
            "ActivityMain", "DialogInput", "DialogSettings", "FragmentChat", "FragmentCommands", "FragmentLog",
            "ItemChatAi", "ItemChatMessageAi", "ItemChatMessageUser", "ItemChatUser", "ItemCommand",
            "ItemCommandCard", "ItemLog", "ItemSession", "ItemSessionMessage", "TabChat", "TabCommands",
            "TabLog", "TabSessions", "WidgetLayout"
        )
        for (name in names) {
            val type = Class.forName("team.starlight.tipperbridge.databinding.${name}Binding")
            val binding = type.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater) as ViewBinding
            assertNotNull(name, binding.root)
        }
    }
}
