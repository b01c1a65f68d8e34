package unnamed

/**
 * A file that the WIM library reads by a registered "interface:" name (WimLibIO).
 */
typealias InterfaceFile = UriRandomAccessFile
