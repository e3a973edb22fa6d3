package com.galtatra.puhuiyouping

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README 的启动命令：起替身服务器，像桌面那样启动应用，打印到达的页面并存一张 PNG。
 * （名字不合 surefire 的测试规则，`mvn -B test` 不跑它）
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        val screen = launch()
        // One idle pass of the main looper, so work posted while the first page resumed has
        // already run.
        await { true }
        val root = screen.window.decorView
        println("screen: ${screen.javaClass.name}")
        root.texts().filter { it.isNotBlank() }.forEach { println("  $it") }
        // 1 shl 30 is MeasureSpec.EXACTLY, so the page is laid out at exactly 1080×1920, the same
        // size as the bitmap.
        root.measure(1080 or (1 shl 30), 1920 or (1 shl 30))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screen.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("png: ${png.absolutePath}")
    }
}
