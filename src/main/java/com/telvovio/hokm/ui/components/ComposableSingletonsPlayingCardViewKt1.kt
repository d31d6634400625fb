package com.telvovio.hokm.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.telvovio.hokm.R

// Full-size card back image, cropped to fill its container.
@Composable
internal fun CardBackImage() {
    // With a null contentDescription, accessibility services skip this image as decorative; Crop
    // keeps the aspect ratio and trims any overflow.
    Image(
        painter = painterResource(R.drawable.card_back_persian),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
