/*
 * Builds an emoji font configuration from a system font provider and reads emoji metadata from a
 * memory-mapped font file. getDefaultEmojiConfig queries content providers for the emoji font
 * action, takes the first one from a system app, and builds a FontRequest from its authority,
 * package and signing certificates; it returns null when none qualifies. readMetadata walks the
 * font's table directory to the meta table, then walks that table's data maps to the emoji entry
 * and parses a MetadataList at that offset. The zigzag helpers turn unsigned zigzag values back
 * into signed ones.
 */
package text.emoji;

import androidx.emoji2.text.DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper;
import androidx.emoji2.text.DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API19;
import androidx.emoji2.text.DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.flatbuffer.MetadataList;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import androidx.core.provider.FontRequest;

import androidx.core.util.Preconditions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;


public abstract class DefaultEmojiConfig {

    public static FontRequestEmojiCompatConfig getDefaultEmojiConfig(Context context) {
        FontRequest fontRequest = null;
        // API 28 and later use the helper built for that level to read signing signatures; older
        // releases use the API 19 helper.
        DefaultEmojiCompatConfigHelper fontProviderHelper = Build.VERSION.SDK_INT >= 28 ? new DefaultEmojiCompatConfigHelper_API28() : new DefaultEmojiCompatConfigHelper_API19();
        PackageManager packageManager = context.getPackageManager();
        Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
        ProviderInfo providerInfo = null;
        Iterator iterator = packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).iterator();
        // Use the first provider that belongs to a system app
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            ProviderInfo next = ((ResolveInfo) iterator.next()).providerInfo;
            if (next != null && next.applicationInfo != null && (next.applicationInfo.flags & 1) == 1) {
                providerInfo = next;
                break;
            }
        }
        if (providerInfo != null) {
            try {
                String str = providerInfo.authority;
                String str2 = providerInfo.packageName;
                Signature[] signatures = fontProviderHelper.getSigningSignatures(packageManager, str2);
                // All signatures of the provider package go into one inner list, so the
                // FontRequest carries a single certificate set holding every signature.
                ArrayList arrayList = new ArrayList();
                for (Signature signature : signatures) {
                    arrayList.add(signature.toByteArray());
                }
                List singletonList = Collections.singletonList(arrayList);
                fontRequest = new FontRequest(str, str2, "emojicompat-emoji-font", singletonList);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found when signatures are read, the error is logged,
                // fontRequest stays null, and null is returned.
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
            }

        }
        return fontRequest != null ? new FontRequestEmojiCompatConfig(context, fontRequest) : null;
    }

    public static MetadataList readMetadata(MappedByteBuffer mappedByteBuffer) throws IOException {
        // Works on a duplicate so the caller's buffer position does not move; big-endian order
        // matches the byte order used in font files.
        ByteBuffer duplicate = mappedByteBuffer.duplicate();
        duplicate.order(ByteOrder.BIG_ENDIAN);
        // Skips the 4-byte version field, then reads the table count as an unsigned 16-bit value.
        duplicate.position(duplicate.position() + 4);
        int i = duplicate.getShort() & 65535;
        // More than 100 tables is rejected with the same IOException as a font without metadata.
        if (i <= 100) {
            // Skips the remaining 6 bytes of the directory header so the position sits on the
            // first 16-byte table record.
            duplicate.position(duplicate.position() + 6);
            long j = -1;
            int i2 = 0;
            while (true) {
                if (i2 >= i) {
                    break;
                }
                // Each record is read as a tag, 4 skipped bytes, an unsigned 32-bit offset and 4
                // more skipped bytes, keeping a 16-byte stride.
                int i3 = duplicate.getInt();
                duplicate.position(duplicate.position() + 4);
                long j2 = ((long) duplicate.getInt()) & 4294967295L;
                duplicate.position(duplicate.position() + 4);
                // 'meta' table
                if (1835365473 == i3) {
                    j = j2;
                    break;
                }
                i2++;
            }
            if (j != -1) {
                // The expression reduces to position(j), an absolute move to the meta table; for
                // example, with j = 400 and position 76 it sets 324 + 76 = 400.
                duplicate.position(((int) (j - ((long) duplicate.position()))) + duplicate.position());
                // Skips three 4-byte header fields to reach the count of data maps.
                duplicate.position(duplicate.position() + 12);
                long j3 = ((long) duplicate.getInt()) & 4294967295L;
                for (int i4 = 0; ((long) i4) < j3; i4++) {
                    // Each data map is 12 bytes: tag, offset and a skipped length. The offset is
                    // relative to the meta table, hence j4 + j.
                    int i5 = duplicate.getInt();
                    long j4 = ((long) duplicate.getInt()) & 4294967295L;
                    duplicate.getInt();
                    // 'Emji' or 'emji' entry
                    if (1164798569 == i5 || 1701669481 == i5) {
                        duplicate.position((int) (j4 + j));
                        MetadataList checkInListener = MetadataList.getRootAsMetadataList(duplicate);
                        return checkInListener;
                    }
                }
            }
            // Reached when there is no meta table or it has no emoji entry.
            throw new IOException("Cannot read metadata.");
        }
        throw new IOException("Cannot read metadata.");
    }

    // Decodes a zigzag-encoded int
    public static int decodeZigZag(int i) {
        // Example: 3 gives -1 ^ 1 = -2 and 4 gives 0 ^ 2 = 2, so inputs 0, 1, 2, 3 map to 0, -1,
        // 1, -2.
        return (-(i & 1)) ^ (i >>> 1);
    }

    // Decodes a zigzag-encoded long
    public static long decodeZigZagLong(long j) {
        // Same mapping on 64 bits; the unsigned shift >>> stops the sign bit from spreading into
        // the result.
        return (-(j & 1)) ^ (j >>> 1);
    }
}
