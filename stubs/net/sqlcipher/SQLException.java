// Stand-in for SQLCipher's SQLException: SQLCipher's native library has no build for this host, so
// its database stand-in hands on to Android's SQLite and passes Android's errors on as this type.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(android.database.SQLException cause) {
        super(cause.getMessage(), cause);
    }
}
