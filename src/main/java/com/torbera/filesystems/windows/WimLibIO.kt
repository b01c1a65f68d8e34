/*
 * Serves file calls made by integer descriptor (open, close, read, write, positional read and
 * write, seek, stat, sync), sending each to one of three backends: registered InterfaceFile
 * objects, FsHandle objects opened through fsClient for "fs:" paths, or local files held as
 * RandomAccessFile. Every descriptor call tries the backends in the same order: interface, then fs
 * handle, then local file. hookOpen (or registerInterface for interfaces) must run first, because
 * the other calls only find descriptors already held in the shared lists. Failures and caught
 * exceptions come back as -1; success is 0, a byte count or a new offset.
 */
package com.torbera.filesystems.windows

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileDescriptor
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import unnamed.ActiveTaskRegistry
import unnamed.CrashReporter
import unnamed.FsFileWrapper
import unnamed.FsHandle
import unnamed.InterfaceFile

/**
 * Holds the registries that hookOpen fills and the other calls search, so every descriptor lives
 * in exactly one of interfaces, fsHandles or files for as long as it is open.
 */
object WimLibIO {

    /**
     * Names are stored with the "interface:" prefix, and registerInterface keeps at most one entry
     * per name.
     */
    @JvmField
    val interfaces = ArrayList<Pair<String, InterfaceFile>>()
    /**
     * Local files opened by hookOpen, looked up by fd for I/O and by path when opening again.
     */
    @JvmField
    val files = ArrayList<WimLibFile>()
    /**
     * Used only when fsEnabled is true and the path starts with "fs:"; otherwise such paths fall
     * through to the local-file branch.
     */
    @JvmField
    var fsClient: ActiveTaskRegistry? = null
    @JvmField
    var fsEnabled = false
    /**
     * Open fs handles, looked up by file.fd for descriptor calls and by file.path when the same
     * path is opened or stat'ed again.
     */
    @JvmField
    val fsHandles = ArrayList<FsHandle>()

    /**
     * Per-descriptor state for a local file; position is kept here rather than in the
     * RandomAccessFile pointer, because pread and pwrite move that pointer too.
     */
    class WimLibFile {
        var path: String? = null
        var fd = -1
        var size: Long = 0
        var position: Long = 0
        var mode: Int? = null
        var randomAccessFile: RandomAccessFile? = null
        var flags: Int? = null

        // Gives the same three slots hookFStat writes: size, the mode passed to hookOpen (0 if
        // unset), and 1 for a directory or 0 otherwise.
        val fStat:LongArray get() = longArrayOf(size, mode?.toLong() ?: 0, if(File(path ?: "").isDirectory) 1 else 0)

    }

    @JvmStatic
    fun registerInterface(name: String, interfaceImpl: InterfaceFile) {
        // Normalizes the key, so "disk" and "interface:disk" both register as "interface:disk".
        val n = if(name.startsWith("interface:")) name else "interface:" + name
        // Drops any earlier entry with the same key so the new implementation replaces it rather
        // than sitting behind it.
        interfaces.removeAll { it.first == n }
        interfaces.add(Pair(n, interfaceImpl))
    }

    @JvmStatic
    fun findFsHandle(fd:Int) = fsHandles.firstOrNull { it.file.fd == fd }

    @JvmStatic
    fun findInterface(fd: Int): InterfaceFile? {
        for ((_, iface) in interfaces) {
            // An interface whose descriptor cannot be read is treated as having id -1 and is
            // skipped for normal descriptors.
            val id = try { iface.parcelFileDescriptor?.fd ?: -1 } catch (e: Exception) { -1 }
            if (id == fd) return iface
        }
        return null
    }

    @JvmStatic
    fun findInterfaceByPath(path: String): InterfaceFile? {
        // Applies the same prefix normalization as registerInterface, so callers may pass the name
        // with or without "interface:".
        val n = path.let { if(it.startsWith("interface:")) it else "interface:" + it }
        val pair = interfaces.firstOrNull { it.first == n } ?: return null
        return pair.second
    }

    @JvmStatic
    fun modeBitsFor(mode: String): Int {
        var bits = 0
        if (mode.contains("r")) bits = bits or (4 shl 6 or 0x24)
        if (mode.contains("w")) bits = bits or (2 shl 6 or 0x12)
        if (mode.contains("x")) bits = bits or (1 shl 6 or 0x9)
        return bits
    }

    @Suppress("unused")
    @JvmStatic
    fun hookClose(fd: Int): Int {
        return try {
            val iface = findInterface(fd)
            if (iface != null) return 0

            val i = fsHandles.indexOfFirst { it.file.fd == fd }
            if(i != -1) {
                val status = runBlocking(Dispatchers.IO) { fsHandles[i].close() }
                if(status != 0) {
                    fsHandles[i].file.fd
                    return -1
                }
                fsHandles.removeAt(i)
                return 0
            }

            val index = files.indexOfFirst { it.fd == fd }
            if (index == -1) return -1
            val f = files[index]
            f.randomAccessFile?.close()
            files.removeAt(index)
            0
        } catch (e: Exception) {
            CrashReporter.report(e, e)
            -1
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun hookFStat(fd: Int, out: LongArray): Int {
        return try {
            val iface = findInterface(fd)
            if (iface != null) {
                val mode = modeBitsFor("r")
                out[0] = iface.length()
                out[1] = mode.toLong()
                out[2] = 0
                return 0
            }

            val fsh = findFsHandle(fd)
            if(fsh != null) {
                val file = fsh.file
                val status = runBlocking(Dispatchers.IO) { fsh.stat() }
                if(status == 0) {
                    val mode = modeBitsFor("rw")
                    out[0] = file.fileSize
                    out[1] = mode.toLong()
                    out[2] = if(file.isDir) 1L else 0
                    return 0
                }
                return -1
            }

            val file = files.firstOrNull { it.fd == fd }
            if (file != null) {
                val fstat = file.fStat
                // Writes the three fStat values from index 0; an out array shorter than three
                // throws, and the catch turns that into -1.
                fstat.copyInto(out)
                return 0
            }
            -1
        } catch (e: Exception) {
            CrashReporter.report(e, e)
            -1
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun hookFSync(fd: Int): Int {
        return try {
            val iface = findInterface(fd)
            if (iface != null) return 0

            val fsh = findFsHandle(fd)
            if(fsh != null) {
                val success = runBlocking(Dispatchers.IO) { fsh.flush() } == 0
                if(success) return 0
                return -1
            }

            val file = files.firstOrNull { it.fd == fd } ?: return -1
            val raf = file.randomAccessFile
            if (raf != null) raf.fd?.sync()
            0
        } catch (e: Exception) {
            CrashReporter.report(e, e)
            -1
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun hookLStat(path: String?, out: LongArray): Int {
        return try {
            val p = path ?: return -1
            val iface = findInterfaceByPath(p)
            if (iface != null) {
                out[0] = iface.length()
                out[1] = (8 shl 12 or 0x124).toLong()
                out[2] = 0
                return 0
            }

            // fs paths are normalized with a leading slash, for example "fs:dir//a" becomes
            // "/dir//a" and then "/dir/a", and "fs:/dir" becomes "//dir" and then "/dir".
            if(fsEnabled && fsClient != null && p.startsWith("fs:")) {
                if(fsClient == null) {
                    return -1
                }
                val filename = if(p.startsWith("fs:")) p.removePrefix("fs:") else p
                // Collapse runs of backslashes or slashes into a single slash
                val filePath = Regex("\\\\+|/+").replace("/" + filename, "/")
                // If the path already has an open handle, its lstat must succeed before the client
                // check below is made.
                val fsh = fsHandles.firstOrNull { it.file.path == filePath }
                if(fsh != null) {
                    val success = runBlocking(Dispatchers.IO) { fsh.lstat() } == 0
                    if(!success) {
                        return -1
                    }
                }
                // The file's existence is checked through the client even when a handle is already
                // open.
                val fileAvailable = runBlocking(Dispatchers.IO) { fsClient!!.lstat(filePath) }
                if(!fileAvailable) {
                    return -1
                }
                // With no open handle, the file is opened only to read its metadata; the handle
                // built at the end closes it again, so nothing is added to fsHandles.
                val file = fsh?.file ?: runBlocking(Dispatchers.IO) { fsClient!!.open(filePath) }
                if(file == null) {
                    return -1
                }
                // Adds the directory type bits 0x4000 or regular-file bits 0x8000 to 0x1B6, giving
                // 0x41B6 for a directory and 0x81B6 for a file.
                val mode = modeBitsFor("rw") or if(file.isDir) (4 shl 12) else (8 shl 12)
                out[0] = file.fileSize
                out[1] = mode.toLong()
                out[2] = if(file.isDir) 1L else 0
                if(fsh == null) {
                    runBlocking(Dispatchers.IO) { FsHandle(file, FsFileWrapper(file)).close() }
                }
                return 0
            } else {
                val f = File(p)
                if (!f.exists()) return -1
                // Each Java permission check sets the bits for all three classes at once; a
                // readable, writable, non-executable regular file gives 0x8000 | 0x124 | 0x92 =
                // 0x81B6.
                val mode = (if (f.isDirectory) (4 shl 12) else if (f.isFile) (8 shl 12) else 0) or (if (f.canRead()) 0x124 else 0) or (if (f.canWrite()) 0x92 else 0) or (if (f.canExecute()) 0x49 else 0)
                out[0] = f.length()
                out[1] = mode.toLong()
                out[2] = if (f.isDirectory) 1L else 0
                return 0
            }
        } catch (e: Exception) {
            CrashReporter.report(e, e)
            -1
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun hookOpen(path: String?, flags: Int, mode: Int): Int {
        val p = path ?: return -1
        try {
            // An access value of 3 in the low two bits falls back to read-only.
            val accessMode = when (flags and 3) {
                0 -> "r"
                1 -> "w"
                2 -> "rw"
                else -> "r"
            }

            val flagNames = mutableListOf(accessMode)
            if ((flags and 0x40) != 0) flagNames.add("CREATE")
            if ((flags and 0x80) != 0) flagNames.add("EXCL")
            if ((flags and 0x100) != 0) flagNames.add("NOCTTY")
            if ((flags and 0x200) != 0) flagNames.add("TRUNC")
            if ((flags and 0x400) != 0) flagNames.add("APPEND")
            if ((flags and 0x800) != 0) flagNames.add("NONBLOCK")
            if ((flags and 0x1000) != 0) flagNames.add("SYNC")

            val parsedFlags = flagNames.joinToString("|")
            val requiresCreate = parsedFlags.contains("CREATE", ignoreCase = true)

            // An interface open only returns the descriptor of its parcel file; nothing is added
            // to files, and later calls reach it through findInterface.
            val normalized = if (p.startsWith("interface:")) p else "interface:" + p
            if (interfaces.any { it.first == normalized }) {
                val iface = findInterfaceByPath(p) ?: return -1
                return try {
                    val pf = iface.parcelFileDescriptor
                    pf?.fd ?: -1
                } catch (e: Exception) {
                    -1
                }
            }

            // An existing handle for the same normalized path is returned as is, so each fs path
            // has at most one entry in fsHandles. A missing file is created only when CREATE was
            // requested.
            if(fsEnabled && fsClient != null && p.startsWith("fs:")) {
                if(fsClient == null) {
                    return -1
                }
                val filename = if(p.startsWith("fs:")) p.removePrefix("fs:") else p
                // Collapse runs of backslashes or slashes into a single slash
                val filePath = Regex("\\\\+|/+").replace("/" + filename, "/")
                val fsh = fsHandles.firstOrNull { it.file.path == filePath }
                if(fsh != null) {
                    return fsh.file.fd
                }
                val fileInfoAvailable = runBlocking(Dispatchers.IO) { fsClient!!.info(filePath) }
                if(fileInfoAvailable || requiresCreate) {
                    if(!fileInfoAvailable) {
                        val created = runBlocking(Dispatchers.IO) { fsClient!!.create(filePath) }
                        if(!created) {
                            return -1
                        }
                    }
                    val file = runBlocking(Dispatchers.IO) { fsClient!!.open(filePath) }
                    if (file != null) {
                        // Registering the handle is what lets the later descriptor calls find it
                        // through findFsHandle.
                        fsHandles.add(FsHandle(file, FsFileWrapper(file)))
                        return file.fd
                    }
                }
                return -1
            } else {
                // Reopening a local path with the same flags returns the same descriptor. With
                // different flags the old entry is closed first, so each path keeps a single entry
                // in files.
                val existing = files.firstOrNull { it.path == p }
                if (existing != null) {
                    if (existing.flags == flags) return existing.fd
                    hookClose(existing.fd)
                }
                val file = File(p)
                // A missing file is created only when CREATE was requested.
                if (!file.exists() && requiresCreate) {
                    try {
                        file.createNewFile()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        return -1
                    }
                }
                // A negative mode leaves permissions alone. The setters apply to the owner only,
                // and any class's bit counts: mode 0x1A4 makes the file readable (0x1A4 and 0x124
                // = 0x124) and writable (0x1A4 and 0x92 = 0x80), but not executable (0x1A4 and
                // 0x49 = 0).
                if (mode >= 0) {
                    try {
                        file.setReadable((mode and 0x124) != 0, true)
                        file.setWritable((mode and 0x92) != 0, true)
                        file.setExecutable((mode and 0x49) != 0, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
                // A write-only request opens as "rw" because RandomAccessFile has no write-only
                // mode.
                val openMode = if (parsedFlags.startsWith("rw")) "rw" else if (parsedFlags.startsWith("r")) "r" else if (parsedFlags.startsWith("w")) "rw" else "r"
                val raf = RandomAccessFile(p, openMode)
                val descriptor = raf.fd
                // Read the native descriptor number from FileDescriptor's private field
                val fd = try {
                    val f = FileDescriptor::class.java.getDeclaredField("descriptor")
                    f.isAccessible = true
                    f.getInt(descriptor)
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    // If the private field can't be read, the hash code stands in as the number;
                    // it then only serves as the key into files.
                    descriptor.hashCode()
                }
                val wimLibFile = WimLibFile().apply {
                    this.path = p
                    this.fd = fd
                    // The size is taken once at open time and afterwards only grows through
                    // writes; the position starts at 0 whatever flags were given.
                    this.size = raf.length()
                    this.position = 0L
                    this.randomAccessFile = raf
                    this.mode = mode
                    this.flags = flags
                }
                files.add(wimLibFile)
                return wimLibFile.fd
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Only failures on interface: or fs: paths are recorded; every failure still returns
            // -1.
            if (p.isNotEmpty() && (p.startsWith("interface:", ignoreCase = true) || p.startsWith("fs:", ignoreCase = true))) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            return -1
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun hookPRead(fd: Int, buf: ByteArray, count: Int, offset: Long): Int {
        return try {
            val iface = findInterface(fd)
            if (iface != null) return iface.readAt(offset, buf, count)

            val fsh = findFsHandle(fd)
            if(fsh != null) {
                return runBlocking(Dispatchers.IO) { fsh.pread(offset, buf, count) }
            }

            val file = files.firstOrNull { it.fd == fd } ?: return -1
            var raf = file.randomAccessFile
            if (raf == null) {
                raf = RandomAccessFile(file.path!!, "r")
                file.randomAccessFile = raf
            }
            // RandomAccessFile.read returns -1 at end of file, where pread(2) gives 0.
            raf.seek(offset)
            raf.read(buf, 0, count).coerceAtLeast(0)
        } catch (e: Exception) {
            CrashReporter.report(e, e)
            -1
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun hookPWrite(fd: Int, buf: ByteArray, count: Int, offset: Long): Int {
        return try {
            val iface = findInterface(fd)
            if (iface != null) {
                iface.writeAt(count, offset, buf)
                return count
            }

            val fsh = findFsHandle(fd)
            if(fsh != null) {
                val written = runBlocking(Dispatchers.IO) { fsh.pwrite(offset, buf, count) }
                return if(written == count) count else -1
            }

            val file = files.firstOrNull { it.fd == fd } ?: return -1
            var raf = file.randomAccessFile
            if (raf == null) {
                raf = RandomAccessFile(file.path!!, "rw")
                file.randomAccessFile = raf
            }
            raf.seek(offset)
            raf.write(buf, 0, count)
            val end = offset + count
            if (end > file.size) file.size = end
            count
        } catch (e: Exception) {
            CrashReporter.report(e, e)
            -1
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun hookRead(fd: Int, buf: ByteArray, count: Int): Int {
        return try {
            val iface = findInterface(fd)
            if (iface != null) return iface.read(buf, 0, count)

            val fsh = findFsHandle(fd)
            if(fsh != null) {
                return runBlocking(Dispatchers.IO) { fsh.read(buf, count) }
            }

            val file = files.firstOrNull { it.fd == fd } ?: return -1
            var raf = file.randomAccessFile
            if (raf == null) {
                raf = RandomAccessFile(file.path!!, "r")
                file.randomAccessFile = raf
            }
            raf.seek(file.position)
            // RandomAccessFile gives -1 at end of file, where read(2) gives 0.
            val read = raf.read(buf, 0, count).coerceAtLeast(0)
            if (read > 0) file.position += read
            read
        } catch (e: Exception) {
            CrashReporter.report(e, e)
            -1
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun hookSeek(fd: Int, offset: Long, whence: Int): Long {
        return try {
            val iface = findInterface(fd)
            if (iface == null) {

                val fsh = findFsHandle(fd)
                if(fsh != null) {
                    return runBlocking(Dispatchers.IO) { fsh.seek(offset, whence) }
                }

                val file = files.firstOrNull { it.fd == fd } ?: return -1
                var raf = file.randomAccessFile
                if (raf == null) {
                    // A seek reopens a missing RandomAccessFile in "rw" mode, unlike the read
                    // paths, which use "r".
                    raf = RandomAccessFile(file.path!!, "rw")
                    file.randomAccessFile = raf
                }
                val newPos = when (whence) {
                    0 -> offset
                    1 -> file.position + offset
                    2 -> file.size + offset
                    else -> return -1
                }
                if (newPos < 0) return -1
                raf.seek(newPos)
                file.position = newPos
                return newPos
            }
            val newPos = when (whence) {
                0 -> offset
                1 -> iface.filePointer + offset
                2 -> iface.length() + offset
                else -> return -1
            }
            if (newPos < 0) return -1
            iface.seek(newPos)
            newPos
        } catch (e: Exception) {
            CrashReporter.report(e, e)
            -1
        }
    }

    @Suppress("unused")
    @JvmStatic
    fun hookWrite(fd: Int, buf: ByteArray, count: Int): Int {
        return try {
            val iface = findInterface(fd)
            if (iface != null) {
                iface.write(buf, 0, count)
                return count
            }

            val fsh = findFsHandle(fd)
            if(fsh != null) {
                val written = runBlocking(Dispatchers.IO) { fsh.write(buf, count) }
                return if(written == count) count else -1
            }

            val file = files.firstOrNull { it.fd == fd } ?: return -1
            var raf = file.randomAccessFile
            if (raf == null) {
                raf = RandomAccessFile(file.path!!, "rw")
                file.randomAccessFile = raf
            }
            raf.seek(file.position)
            raf.write(buf, 0, count)
            file.position += count
            if (file.position > file.size) file.size = file.position
            count
        } catch (e: Exception) {
            CrashReporter.report(e, e)
            -1
        }
    }
}
