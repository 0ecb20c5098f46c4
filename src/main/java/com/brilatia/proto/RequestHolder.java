package com.brilatia.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;
import java.util.Arrays;

public interface RequestHolder {

    /**
     * A typed byte payload. Unset fields are omitted when written.
     */
    final class Attachment extends com.google.protobuf.nano.MessageNano {

        /**
         * volatile so that threads which skip the lock still see the fully built array.
         */
        private static volatile Attachment[] cachedArray;
        public String type;
        public byte[] data;
        public int flags;

        /**
         * Double-checked lazy init. The second null check stops two threads that both passed the
         * first check from each creating an array. A zero-length array has no elements to change,
         * so one instance serves every caller.
         */
        public static Attachment[] emptyArray() {
            if (cachedArray == null) {
                synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (cachedArray == null) {
                        cachedArray = new Attachment[0];
                    }
                }
            }
            return cachedArray;
        }

        public Attachment() {
            clear();
        }

        public Attachment clear() {
            this.type = "";
            // data gets the shared empty array rather than null, so the Arrays.equals check in
            // writeTo treats a cleared instance as empty.
            this.data = com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES;
            this.flags = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.type.equals("")) {
                output.writeString(1, this.type);
            }
            // Arrays.equals compares contents, so any zero-length array is omitted, not only the
            // shared instance.
            if (!Arrays.equals(this.data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(2, this.data);
            }
            if (this.flags != 0) {
                output.bK(3, this.flags);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.type.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.type);
            }
            if (!Arrays.equals(this.data, com.google.protobuf.nano.WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(2, this.data);
            }
            if (this.flags != 0) {
                size += CodedOutputByteBufferNano.bN(3, this.flags);
            }
            return size;
        }
    }

    /**
     * Top-level message. The sub-messages are optional and are left out when null.
     */
    final class Request extends com.google.protobuf.nano.MessageNano {

        public Attachment[] attachments;
        public AppInfoHolder.AppInfo appInfo;
        public DetailHolder.Report detail;
        public RecordHolder.Record record;

        public Request() {
            clear();
        }

        public Request clear() {
            // Defaults to the shared empty array, so the loops below see length 0 instead of null.
            this.attachments = Attachment.emptyArray();
            this.appInfo = null;
            this.detail = null;
            this.record = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Null entries are skipped. Each attachment is written as a separate field-1 entry, in
            // array order. The sizing loop must skip the same entries.
            if (this.attachments != null && this.attachments.length > 0) {
                for (Attachment attachment : this.attachments) {
                    if (attachment != null) {
                        output.b(1, attachment);
                    }
                }
            }
            if (this.appInfo != null) {
                output.b(2, this.appInfo);
            }
            if (this.detail != null) {
                output.b(3, this.detail);
            }
            if (this.record != null) {
                output.b(4, this.record);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.attachments != null && this.attachments.length > 0) {
                for (Attachment attachment : this.attachments) {
                    if (attachment != null) {
                        size += CodedOutputByteBufferNano.d(1, attachment);
                    }
                }
            }
            if (this.appInfo != null) {
                size += CodedOutputByteBufferNano.d(2, this.appInfo);
            }
            if (this.detail != null) {
                size += CodedOutputByteBufferNano.d(3, this.detail);
            }
            if (this.record != null) {
                size += CodedOutputByteBufferNano.d(4, this.record);
            }
            return size;
        }
    }
}
