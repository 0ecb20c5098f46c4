/*
 * Defines the AppInfo message, which has ten single fields plus a repeated tags list, all in
 * protobuf nano wire format. The constructor calls clear, so every field starts at the value that
 * writeTo treats as absent. writeTo emits only fields that differ from those values.
 * computeSerializedSize adds up the same fields under the same conditions, and mergeFrom reads
 * tagged fields back in. writeTo and computeSerializedSize must stay in step field by field,
 * because the library writes a nested message's length prefix from its computed size before
 * calling writeTo.
 */
package com.brilatia.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;
import java.util.Arrays;

public interface AppInfoHolder {

    final class AppInfo extends com.google.protobuf.nano.MessageNano {

        public String appId;
        public String appName;
        public int versionCode;
        public int sdkVersion;
        public String title;
        public String summary;
        public String iconUrl;
        /**
         * Repeated field 8; each non-null element becomes its own entry on the wire.
         */
        public String[] tags;
        public String category;
        public String developer;
        public String language;

        public AppInfo() {
            clear();
        }

        /**
         * Sets every field to the value writeTo skips (empty string, 0 or the library's empty
         * array), so a cleared AppInfo writes no bytes at all. A cachedSize of -1 marks the size
         * as not yet computed, so the next size request recomputes it instead of reusing a stale
         * value.
         */
        public AppInfo clear() {
            this.appId = "";
            this.appName = "";
            this.versionCode = 0;
            this.sdkVersion = 0;
            this.title = "";
            this.summary = "";
            this.iconUrl = "";
            this.tags = com.google.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
            this.category = "";
            this.developer = "";
            this.language = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A field is written only when it differs from its cleared value, so an explicitly
            // empty string and an unset one look the same on the wire, and both read back as
            // empty.
            if (!this.appId.equals("")) {
                output.writeString(1, this.appId);
            }
            if (!this.appName.equals("")) {
                output.writeString(2, this.appName);
            }
            if (this.versionCode != 0) {
                output.writeInt32(3, this.versionCode);
            }
            if (this.sdkVersion != 0) {
                output.writeInt32(4, this.sdkVersion);
            }
            if (!this.title.equals("")) {
                output.writeString(5, this.title);
            }
            if (!this.summary.equals("")) {
                output.writeString(6, this.summary);
            }
            if (!this.iconUrl.equals("")) {
                output.writeString(7, this.iconUrl);
            }
            if (this.tags != null && this.tags.length > 0) {
                for (String tag : this.tags) {
                    // Null elements are skipped here and in computeSerializedSize alike, so the
                    // computed size still matches the bytes written.
                    if (tag != null) {
                        output.writeString(8, tag);
                    }
                }
            }
            if (!this.category.equals("")) {
                output.writeString(9, this.category);
            }
            if (!this.developer.equals("")) {
                output.writeString(10, this.developer);
            }
            if (!this.language.equals("")) {
                output.writeString(11, this.language);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.appId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.appId);
            }
            if (!this.appName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.appName);
            }
            if (this.versionCode != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.versionCode);
            }
            if (this.sdkVersion != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.sdkVersion);
            }
            if (!this.title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.title);
            }
            if (!this.summary.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.summary);
            }
            if (!this.iconUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.iconUrl);
            }
            if (this.tags != null && this.tags.length > 0) {
                // Field 8 with wire type 2 gives tag 8*8+2 = 66, which fits in one varint byte.
                // Each written element therefore costs one tag byte plus its length-prefixed
                // string. For tags {"a","bc"} that is (1+1)+(1+2)+2*1 = 7 bytes.
                int tagsSize = 0;
                int tagsCount = 0;
                for (String tag : this.tags) {
                    if (tag != null) {
                        tagsCount++;
                        tagsSize += CodedOutputByteBufferNano.computeStringSizeNoTag(tag);
                    }
                }
                size += tagsSize + tagsCount * 1;
            }
            if (!this.category.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.category);
            }
            if (!this.developer.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.developer);
            }
            if (!this.language.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.language);
            }
            return size;
        }

        @Override
        public AppInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads fields until the end of input (tag 0); unknown fields are skipped.
            while (true) {
                int tag = input.readTag();
                // Each case is a wire tag, the field number times 8 plus the wire type: 10 is
                // field 1 as a length-delimited string, and 24 is field 3 as a varint.
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.appId = input.readString();
                        break;
                    case 18:
                        this.appName = input.readString();
                        break;
                    case 24:
                        this.versionCode = input.readInt32();
                        break;
                    case 32:
                        this.sdkVersion = input.readInt32();
                        break;
                    case 42:
                        this.title = input.readString();
                        break;
                    case 50:
                        this.summary = input.readString();
                        break;
                    case 58:
                        this.iconUrl = input.readString();
                        break;
                    case 66:
                        // Grows the array by one and appends the string, so repeated elements keep
                        // their wire order and add to any tags already present rather than
                        // replacing them. When tags is null, the copy starts from a zero-length
                        // array.
                        this.tags = Arrays.copyOf(this.tags == null ? new String[0] : this.tags, (this.tags == null ? 0 : this.tags.length) + 1);
                        this.tags[this.tags.length - 1] = input.readString();
                        break;
                    case 74:
                        this.category = input.readString();
                        break;
                    case 82:
                        this.developer = input.readString();
                        break;
                    case 90:
                        this.language = input.readString();
                        break;
                    default:
                        // A false result from the library ends the read early and returns the
                        // fields read so far. Other unknown fields are skipped without being
                        // stored, so writeTo never writes them out again.
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
