package com.gartebex.ui.scanQrCode

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gartebex.client.millenium.R

/** The bonus-card QR scanner in its plainest form: says what it is; back returns without a result. */
class ScanQrCodeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_plain_screen)
        findViewById<Toolbar>(R.id.plainScreenToolbar).apply {
            setTitle(R.string.screen_scan_qr)
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.plainScreenText).setText(R.string.scan_qr_text)
    }
}
