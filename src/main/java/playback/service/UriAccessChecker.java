/*
 * Decides before opening whether a URI is readable, and throws FailedToOpenException with an
 * AccessErrorCode that says why. checkUriAccess picks a check by scheme. Document URIs need a
 * persisted permission and a row for document_id, other content URIs go through canAccessUri, and
 * file URIs need an existing path. Any other scheme passes unchecked. Each lookup is a content
 * resolver query for a single column.
 */
package playback.service;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import com.gartetec.speedadjuster.audio.FailedToOpenException;

import errors.AccessErrorCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import util.ListMapper;

public abstract class UriAccessChecker {
   // Providers that do not support queries are treated as accessible.
   public static final boolean canAccessUri(Context context, Uri uri) throws FailedToOpenException {
      try {
         // When no row is returned and read permission is held, this returns false, which
         // checkUriAccess turns into ACCESS_CANNOT_ACCESS_URI.
         boolean canProvide = queryUriColumn(context, uri, "_id");
         if (!canProvide && !hasReadPermission(context)) {
            throw new FailedToOpenException(AccessErrorCode.ACCESS_CANNOT_ACCESS_URI_NEED_READ_STORAGE_PERMISSION, new SecurityException(uri.toString()));
         } else {
            return canProvide;
         }
      } catch (SecurityException e) {
         // A SecurityException is blamed on the missing read permission only when that permission
         // is absent; otherwise the original exception is kept as the cause.
         if (!hasReadPermission(context)) {
            throw new FailedToOpenException(AccessErrorCode.ACCESS_CANNOT_ACCESS_URI_NEED_READ_STORAGE_PERMISSION, new SecurityException(uri.toString()));
         }

         throw new FailedToOpenException(AccessErrorCode.ACCESS_CANNOT_ACCESS_URI, e);
      } catch (IllegalArgumentException e) {
         // IllegalArgumentException and NullPointerException from the query are rewrapped as a
         // generic access failure.
         throw new FailedToOpenException(AccessErrorCode.ACCESS_CANNOT_ACCESS_URI, e);
      } catch (NullPointerException e) {
         throw new FailedToOpenException(AccessErrorCode.ACCESS_CANNOT_ACCESS_URI, e);
      } catch (UnsupportedOperationException e) {
         return true;
      }
   }

   public static final boolean canAccessDocumentUri(Context context, Uri uri) {
      return queryUriColumn(context, uri, "document_id");
   }

   public static final void checkUriAccess(Context context, Uri uri) throws FailedToOpenException {
      if ("content".equals(uri.getScheme())) {
         if (DocumentsContract.isDocumentUri(context, uri)) {
            List persistedUris = context.getContentResolver().getPersistedUriPermissions();
            // Persisted grants are compared with equals on the whole Uri, so only an exact match
            // counts.
            if (!ListMapper.map(persistedUris, permission -> ((UriPermission) permission).getUri()).contains(uri)) {
               throw new FailedToOpenException(AccessErrorCode.ACCESS_CANNOT_ACCESS_URI_NO_PERMISSION, new FileNotFoundException(uri.toString()));
            }

            if (!canAccessDocumentUri(context, uri)) {
               throw new FailedToOpenException(AccessErrorCode.ACCESS_CANNOT_ACCESS_URI, new FileNotFoundException(uri.toString()));
            }
         } else if (!canAccessUri(context, uri)) {
            throw new FailedToOpenException(AccessErrorCode.ACCESS_CANNOT_ACCESS_URI, new FileNotFoundException(uri.toString()));
         }
      } else if ("file".equals(uri.getScheme())) {
         String path = uri.getPath();
         // A file URI with no path fails the same way as a missing file.
         if (path == null || !(new File(path)).exists()) {
            throw new FailedToOpenException(AccessErrorCode.ACCESS_CANNOT_ACCESS_FILE, new FileNotFoundException(uri.toString()));
         }
      }

   }

   public static final boolean hasReadPermission(Context context) {
      boolean granted;
      // Android 13 and later check READ_MEDIA_AUDIO, and earlier versions check
      // READ_EXTERNAL_STORAGE; 0 is PackageManager.PERMISSION_GRANTED.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         if (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_AUDIO") == 0) {
            granted = true;
         } else {
            granted = false;
         }
      } else if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   private static final boolean queryUriColumn(Context context, Uri uri, String columnName) {
      // Returns true when the query yields at least one row, and a null cursor counts as no row.
      // The cursor is closed before returning.
      Cursor cursor = context.getContentResolver().query(uri, new String[]{columnName}, null, null, null);
      if (cursor == null) {
         return false;
      } else {
         boolean canProvide = cursor.moveToFirst();
         cursor.close();
         return canProvide;
      }
   }
}
