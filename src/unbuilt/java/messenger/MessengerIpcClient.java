/*
 * One class serves several unrelated jobs, and each constructor sets `type` and gives the shared
 * fields `store`, `lock`, `state` and `count` their own meaning. The uses include a lazily created
 * shared client that hands requests to an `IpcConnection`, a bounded deque that closes evicted
 * items, a histogram of durations, Basic or Digest authorization headers, row-number pruning and a
 * text dump of codeword columns, an audio encoder setting fallback, and a counted `HandlerThread`.
 * Each method casts those fields to the types its own constructor stored, so calling it on an
 * instance built by another constructor fails with a ClassCastException or works on unrelated
 * values.
 */
package messenger;

import C1.D_2;
import C1.E_2;
import C1.G_2;

import D.k0_2;

import G2.i0_2;

import J.W0_2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.Log;
import android.util.Range;
import android.util.SparseIntArray;

import j1.F_2;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import m1.C_2;

import p.a1_2;

import s1.u_2;

public class MessengerIpcClient implements H0.e_2 {
   public final int type;
   public Object store;
   public static MessengerIpcClient instance;
   public Object lock;
   public Object state;
   public static HandlerThread thread;
   public int count;
   public static Handler handler;

   // Drops codewords whose row numbers do not fit the sequence of the rows around them.
   public void pruneCells(f9.b_2 column) {
      // A null column is ignored. The later casts expect an `m7.d_2` whose `c` field holds the
      // codeword array and whose `b` field holds the bounding box.
      if (column != null) {
         m7.d_2 indicatorColumn = (m7.d_2) column;
         i0_2[] codewords = (i0_2[]) indicatorColumn.c;

         for (i0_2 codeword : codewords) {
            if (codeword != null) {
               codeword.c();
            }
         }

         i0_2 metadata = (i0_2) this.store;
         indicatorColumn.M(codewords, metadata);
         m7.b_2 boundingBox = (m7.b_2) indicatorColumn.b;
         V6.n_2 top;
         // The flag `d` chooses which pair of corner points of the box limits the scan. `t` turns
         // each point's `b` coordinate into the first index and the end index of the scan, and the
         // end index itself is not scanned.
         if (indicatorColumn.d) {
            top = boundingBox.b;
         } else {
            top = boundingBox.d;
         }

         V6.n_2 bottom;
         if (indicatorColumn.d) {
            bottom = boundingBox.c;
         } else {
            bottom = boundingBox.e;
         }

         int firstRow = indicatorColumn.t((int) top.b);
         int lastRow = indicatorColumn.t((int) bottom.b);
         // Starting at -1 means that a first codeword with row 0 differs by 1 and opens a row.
         int barcodeRow = -1;
         int maxRowHeight = 1;
         int currentRowHeight = 0;

         for (int codewordsRow = firstRow; codewordsRow < lastRow; ++codewordsRow) {
            i0_2 codeword = codewords[codewordsRow];
            if (codeword != null) {
               int rowDifference = codeword.f - barcodeRow;
               if (rowDifference == 0) {
                  ++currentRowHeight;
               } else if (rowDifference == 1) {
                  maxRowHeight = Math.max(maxRowHeight, currentRowHeight);
                  barcodeRow = codeword.f;
                  currentRowHeight = 1;
               } else if (rowDifference >= 0 && codeword.f < metadata.f && rowDifference <= codewordsRow) {
                  int checkedRows = rowDifference;
                  // The look-back window grows with the tallest row seen so far. For example, a
                  // jump of 2 with maxRowHeight 4 gives 2 * (4 - 2) = 4, so at index 10 the slots
                  // 9 down to 6 are checked.
                  if (maxRowHeight > 2) {
                     checkedRows = rowDifference * (maxRowHeight - 2);
                  }

                  boolean closePreviousFound;
                  // If the window reaches back to index 0 or beyond, it counts as a hit without
                  // any lookup, so the codeword is dropped.
                  if (checkedRows >= codewordsRow) {
                     closePreviousFound = true;
                  } else {
                     closePreviousFound = false;
                  }

                  for (int offset = 1; offset <= checkedRows && !closePreviousFound; ++offset) {
                     if (codewords[codewordsRow - offset] != null) {
                        closePreviousFound = true;
                     } else {
                        closePreviousFound = false;
                     }
                  }

                  // A non-null neighbour inside the window means the jump is not trusted and the
                  // codeword is removed. Otherwise the jump starts a new row of height 1.
                  if (closePreviousFound) {
                     codewords[codewordsRow] = null;
                  } else {
                     barcodeRow = codeword.f;
                     currentRowHeight = 1;
                  }
               } else {
                  codewords[codewordsRow] = null;
               }
            }
         }
      }
   }

   public Object removeLast() {
      // `offer` calls this method while it already holds the same monitor, and Java monitors are
      // reentrant, so the call does not deadlock.
      synchronized (this.lock) {
         return ((ArrayDeque) this.store).removeLast();
      }
   }

   // Counts a duration, rounded to whole seconds, into its bucket.
   public static void recordSample(SparseIntArray samples, long durationUs) {
      if (samples != null) {
         // Adding 500000 rounds half up. For example, 1,499,999 us goes to bucket 1 and 1,500,000
         // us goes to bucket 2. A negative duration is computed but never counted.
         int bucket = (int) ((durationUs + 500000L) / 1000000L);
         if (durationUs >= 0L) {
            samples.put(bucket, samples.get(bucket) + 1);
         }
      }

   }

   // Adds the item at the front; when full, the oldest item is evicted and closed.
   public void offer(Object item) throws Exception {
      Object evicted;
      synchronized (this.lock) {
         // With capacity `count`, the deque never holds more than `count` items after an insert.
         // The newest item sits at the front and the oldest at the back.
         if (((ArrayDeque) this.store).size() >= this.count) {
            evicted = this.removeLast();
         } else {
            evicted = null;
         }

         ((ArrayDeque) this.store).addFirst(item);
      }

      // Closing happens outside the lock. It happens only when a closer was supplied to the
      // constructor, and only if something was evicted.
      if ((u_2) this.state != null && evicted != null) {
         ((k0_2) evicted).close();
      }
   }

   public String buildAuthHeader(E_2 credentials, Uri uri, int method) throws F_2 {
      // In this constructor `count` holds the scheme: 1 builds a Basic header, 2 builds a Digest
      // header, and any other value throws F_2 wrapping an UnsupportedOperationException.
      int scheme = this.count;
      if (scheme != 1) {
         if (scheme != 2) {
            throw new F_2((String) null, new UnsupportedOperationException(), false, 4);
         }

         String nonce = (String) this.lock;
         String realm = (String) this.store;
         String response;
         try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            String methodName = G_2.g(method);
            Charset charset = D_2.g;
            // ha1 hashes username:realm:password and ha2 hashes method:uri. The response hashes
            // ha1:nonce:ha2, and C_2.Z turns each digest into the string that is joined next.
            String ha1 = C_2.Z(md5.digest((credentials.b + ":" + realm + ":" + credentials.c).getBytes(charset)));
            String ha2 = C_2.Z(md5.digest((methodName + ":" + uri).getBytes(charset)));
            response = C_2.Z(md5.digest((ha1 + ":" + nonce + ":" + ha2).getBytes(charset)));
         } catch (NoSuchAlgorithmException e) {
            throw new F_2((String) null, e, false, 4);
         }

         String opaque = (String) this.state;
         // The opaque parameter is left out of the header when it is empty, and otherwise it is
         // appended last.
         if (opaque.isEmpty()) {
            return String.format(Locale.US, "Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", response=\"%s\"", credentials.b, realm, nonce, uri, response);
         }

         return String.format(Locale.US, "Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", response=\"%s\", opaque=\"%s\"", credentials.b, realm, nonce, uri, response, opaque);
      } else {
         String encoded = Base64.encodeToString((credentials.b + ":" + credentials.c).getBytes(D_2.g), Base64.DEFAULT);
         return V.d_2.k("Basic ", encoded);
      }
   }

   public int getBufferSize() {
      // `count` 2 gives 2048, 3 gives 512, and any other value gives 0.
      int size = this.count;
      if (size != 2) {
         if (size != 3) {
            return 0;
         } else {
            size = 512;
         }
      } else {
         size = 2048;
      }

      return size;
   }

   public boolean isEmpty() {
      synchronized (this.lock) {
         return ((ArrayDeque) this.store).isEmpty();
      }
   }

   @Override
   public Object get() {
      // Here `lock` holds the audio spec, whose `a` range bounds the bitrate. `state` holds the
      // settings, `store` holds the MIME type and `count` holds the profile.
      Range bitrateRange = ((a0.a_2) this.lock).a;
      m5.g_2.f("AudioEncCfgDefaultRslvr", "Using fallback AUDIO bitrate");
      d0.i_2 settings = (d0.i_2) this.state;
      int bitrate = H4.c_2.r(156000, settings.d, 2, settings.c, 48000, bitrateRange);
      a1_2 builder = new a1_2(8);
      builder.c = -1;
      builder.b = (String) this.store;
      // This line overwrites the -1 written two lines above, so the builder ends with the profile
      // from `count`.
      builder.c = this.count;
      builder.d = W0_2.UPTIME;
      builder.h = settings.d;
      builder.f = settings.b;
      builder.g = settings.c;
      builder.e = bitrate;
      return builder.g();
   }

   // Quits the handler thread once the last user has released it.
   public void release() {
      // In the type 6 instance, `store` is the monitor, `count` is the number of current holders
      // and `state` holds the thread. On reaching zero, both the thread and `lock` are cleared.
      synchronized (this.store) {
         R5.a_2.r(this.count > 0);
         --this.count;
         if (this.count == 0) {
            HandlerThread handlerThread = (HandlerThread) this.state;
            if (handlerThread != null) {
               handlerThread.quit();
               this.state = null;
               this.lock = null;
            }
         }
      }
   }

   /**
    * Synchronized on the instance, so at most one thread at a time can replace `state` with a new
    * connection.
    */
   public synchronized v5.o_2 enqueue(ConfigStore request) {
      StringBuilder message;
      if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
         message = new StringBuilder();
         message.append("Queueing ");
         message.append(request.toString());
         Log.d("MessengerIpcClient", message.toString());
      }

      // A connection that no longer accepts requests is replaced by a new one.
      if (!((IpcConnection) this.state).trySend(request)) {
         // The request is retried once on the new connection. The result of that second `trySend`
         // is not checked, and the caller always receives the request's own task.
         this.state = new IpcConnection(this);
         ((IpcConnection) this.state).trySend(request);
      }

      return request.taskSource.a;
   }

   public static synchronized MessengerIpcClient getInstance(Context context) {
      if (instance == null) {
         // The client is created once per process under the class lock. It keeps the application
         // context rather than the caller's context, and it uses a one-thread scheduled pool that
         // is wrapped so callers cannot reconfigure it.
         instance = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new W4.a_2("MessengerIpcClient"))));
      }

      return instance;
   }

   @Override
   public String toString() {
      if (this.type != 5) {
         return super.toString();
      } else {
         // `lock` holds `count + 2` column slots. The row count comes from slot 0, or from the
         // last slot when slot 0 is null.
         f9.b_2[] columns = (f9.b_2[]) this.lock;
         f9.b_2 indicatorColumn = columns[0];
         int columnCount = this.count;
         if (indicatorColumn == null) {
            indicatorColumn = columns[columnCount + 1];
         }

         Formatter formatter = new Formatter();
         for (int row = 0; row < ((i0_2[]) indicatorColumn.c).length; row++) {
            formatter.format("CW %3d:", row);
            // Each line has one cell for each of the `count + 2` slots. A cell prints the
            // codeword's `f` and `e` fields, or blanks when the column or the codeword is missing.
            // With count 3, each line therefore has five cells.
            for (int columnIndex = 0; columnIndex < columnCount + 2; columnIndex++) {
               f9.b_2 column = columns[columnIndex];
               if (column == null) {
                  formatter.format("    |   ");
               } else {
                  i0_2 codeword = ((i0_2[]) column.c)[row];
                  if (codeword == null) {
                     formatter.format("    |   ");
                  } else {
                     formatter.format(" %3d|%3d", codeword.f, codeword.e);
                  }
               }
            }

            formatter.format("%n");
         }

         String text = formatter.toString();
         formatter.close();
         return text;
      }
   }

   public MessengerIpcClient(int type, byte unused) {
      this.type = type;
      // Only type 6 sets up the fields that `release` uses. Every other type leaves them null or
      // 0.
      switch (type) {
      case 6:
         this.store = new Object();
         this.lock = null;
         this.state = null;
         this.count = 0;
         break;
      default:
         return;
      }
   }

   public MessengerIpcClient(int unusedType, String name, int value, ArrayList items, byte[] data) {
      this.type = 8;
      this.count = value;
      Object list;
      // A null list becomes the shared empty list. A list that is passed in is wrapped so it
      // cannot be changed through this object, but the caller's list can still change it.
      if (items == null) {
         list = Collections.EMPTY_LIST;
      } else {
         list = Collections.unmodifiableList(items);
      }

      this.lock = list;
      this.store = name;
      this.state = data;
   }

   public MessengerIpcClient(int scheme, String realm, String nonce, String opaque) {
      this.type = 1;
      this.store = realm;
      this.count = scheme;
      this.lock = nonce;
      this.state = opaque;
   }

   public MessengerIpcClient(String mimeType, int profile, a0.a_2 audioSpec, d0.i_2 settings) {
      this.type = 4;
      this.store = mimeType;
      this.count = profile;
      this.lock = audioSpec;
      this.state = settings;
   }

   public MessengerIpcClient(i0_2 metadata, m7.b_2 boundingBox) {
      this.type = 5;
      this.store = metadata;
      int columnCount = this.count = metadata.b;
      this.state = boundingBox;
      // The column array is sized from `metadata.b`, with two slots more than that count.
      this.lock = new f9.b_2[columnCount + 2];
   }

   public MessengerIpcClient(int capacity, u_2 closer) {
      this.type = 3;
      this.lock = new Object();
      this.count = capacity;
      // `lock` is a private monitor that `offer`, `removeLast` and `isEmpty` share. The closer may
      // be null, and in that case evicted items are not closed.
      this.store = new ArrayDeque<>(capacity);
      this.state = closer;
   }

   public MessengerIpcClient(Context context, ScheduledExecutorService executor) {
      this.type = 0;
      this.state = new IpcConnection(this);
      // `count` starts at 1 and stays 1 in the shown code.
      this.count = 1;
      this.lock = executor;
      this.store = context.getApplicationContext();
   }

   public MessengerIpcClient(int count) {
      this.type = 7;
      // All nine histogram slots start as null, and `recordSample` ignores a null array.
      this.store = new SparseIntArray[9];
      this.lock = new ArrayList<>();
      this.state = new v0.g_2(this);
      this.count = count;
   }
}
