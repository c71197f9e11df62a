/*
 * Relative asset paths for every image the game uses, kept as compile-time constants so
 * AssetDescriptors can reference them. All of them sit under the img folder.
 */
package com.syrelia.zeusforce.helpers

class GameAssets {
    companion object {
        const val bgTexturePath = "img/BG.png"
        const val bgScratchTexturePath = "img/BG_scratch.png"
        /**
         * Numbered object images, one to eight, share the object_N.png pattern.
         */
        const val object_1_TexturePath = "img/object_1.png"
        const val object_2_TexturePath = "img/object_2.png"
        const val object_3_TexturePath = "img/object_3.png"
        const val object_4_TexturePath = "img/object_4.png"
        const val object_5_TexturePath = "img/object_5.png"
        const val object_6_TexturePath = "img/object_6.png"
        const val object_7_TexturePath = "img/object_7.png"
        const val object_8_TexturePath = "img/object_8.png"
        const val playBtnTexturePath = "img/PLAY.png"
        const val timerTexturePath = "img/timer.png"
        const val winnerTexturePath = "img/winner.png"
        /**
         * Pressed button variants sit next to their normal image under a suffixed file name.
         */
        const val nextLevelBtnTexturePath = "img/LEVEL-NEXT.png"
        const val nextLevelBtnPressedTexturePath = "img/LEVEL-NEXT-2.png"
        const val exitBtnTexturePath = "img/EXIT.png"
        const val exitBtnPressedTexturePath = "img/EXIT2.png"
        const val exitSmallBtnTexturePath = "img/exit_small.png"
        const val gameOverTexturePath = "img/GAME-OVER.png"
    }
}
