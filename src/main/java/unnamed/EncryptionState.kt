package unnamed

/** Marks that a key for encrypting and decrypting stored values is ready. */
class EncryptionState
