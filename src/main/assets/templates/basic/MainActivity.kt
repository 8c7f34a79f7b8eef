package {{PACKAGE_NAME}}

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

// Compiled with -no-stdlib: only Kotlin's built-in types and the Android API.
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.text = "{{APP_NAME}}"
        setContentView(text)
    }
}
