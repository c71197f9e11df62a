/*
 * Pairs each image path from GameAssets with the Texture type as libGDX AssetDescriptors, so an
 * AssetManager can load and look up every image through one shared, typed handle. The descriptors
 * live in the companion object, making them static values created once on first access. Nothing is
 * loaded here; building a descriptor only records the path and type.
 */
package com.syrelia.zeusforce.helpers

import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.graphics.Texture

class AssetDescriptors {
    companion object {
        /**
         * Background image and a separate scratch background image.
         */
        val bgTexture = AssetDescriptor<Texture>(GameAssets.bgTexturePath, Texture::class.java)
        val bgScratchTexture = AssetDescriptor<Texture>(GameAssets.bgScratchTexturePath, Texture::class.java)
        /**
         * Eight numbered object images, each bound to the matching object_N path.
         */
        val object_1_Texture = AssetDescriptor<Texture>(GameAssets.object_1_TexturePath, Texture::class.java)
        val object_2_Texture = AssetDescriptor<Texture>(GameAssets.object_2_TexturePath, Texture::class.java)
        val object_3_Texture = AssetDescriptor<Texture>(GameAssets.object_3_TexturePath, Texture::class.java)
        val object_4_Texture = AssetDescriptor<Texture>(GameAssets.object_4_TexturePath, Texture::class.java)
        val object_5_Texture = AssetDescriptor<Texture>(GameAssets.object_5_TexturePath, Texture::class.java)
        val object_6_Texture = AssetDescriptor<Texture>(GameAssets.object_6_TexturePath, Texture::class.java)
        val object_7_Texture = AssetDescriptor<Texture>(GameAssets.object_7_TexturePath, Texture::class.java)
        val object_8_Texture = AssetDescriptor<Texture>(GameAssets.object_8_TexturePath, Texture::class.java)
        val playBtnTexture = AssetDescriptor<Texture>(GameAssets.playBtnTexturePath, Texture::class.java)
        val timerTexture = AssetDescriptor<Texture>(GameAssets.timerTexturePath, Texture::class.java)
        val winnerTexture = AssetDescriptor<Texture>(GameAssets.winnerTexturePath, Texture::class.java)
        /**
         * Next-level and exit buttons each have a normal and a pressed image, while the play and
         * small exit buttons have one image each.
         */
        val nextLevelBtnTexture = AssetDescriptor<Texture>(GameAssets.nextLevelBtnTexturePath, Texture::class.java)
        val nextLevelBtnPressedTexture = AssetDescriptor<Texture>(GameAssets.nextLevelBtnPressedTexturePath, Texture::class.java)
        val exitBtnTexture = AssetDescriptor<Texture>(GameAssets.exitBtnTexturePath, Texture::class.java)
        val exitBtnPressedTexture = AssetDescriptor<Texture>(GameAssets.exitBtnPressedTexturePath, Texture::class.java)
        val exitSmallBtnTexture = AssetDescriptor<Texture>(GameAssets.exitSmallBtnTexturePath, Texture::class.java)
        val gameOverTexture = AssetDescriptor<Texture>(GameAssets.gameOverTexturePath, Texture::class.java)
    }
}
