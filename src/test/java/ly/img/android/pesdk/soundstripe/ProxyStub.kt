package ly.img.android.pesdk.soundstripe

/**
 * Runs the proxy stand-in (stubs/proxy/server.py) on 127.0.0.1 for a test; port 0 picks a free one.
 */
class ProxyStub(port: Int = 0, vararg options: String) : AutoCloseable {
    private val process = ProcessBuilder(listOf("python3", "stubs/proxy/server.py", port.toString()) + options)
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .start()

    /**
     * Blocks until the script prints its base URL as its first output line.
     */
    val baseUrl: String = process.inputStream.bufferedReader().readLine()

    val port: Int = baseUrl.substringAfterLast(':').trimEnd('/').toInt()

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}
