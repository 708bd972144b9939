package com.example.GaberApp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.GaberApp.databinding.ActivityInfoGadaiDetailBinding

/** Shows one piece of pawn information: the title and text in the extras "judul" and "isi". */
class InfoGadaiDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityInfoGadaiDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.judulInformasi.text = intent.getStringExtra("judul")
        binding.isiInformasi.text = intent.getStringExtra("isi")
        binding.toolbar.setNavigationOnClickListener { finish() }
    }
}
