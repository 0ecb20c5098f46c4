/*
 * Defines the Report message, a flat record of 35 fields. They include strings, booleans, 64-bit
 * numbers, a repeated KeyValue list, a nested metrics message, a string-to-double map, a repeated
 * string list and a nested name message. writeTo emits each field only when it is non-default,
 * computeSerializedSize must add exactly the same fields under the same conditions, and mergeFrom
 * reads them back by wire tag. Report has no constructor or clear, so its string fields start as
 * null. Because writeTo and computeSerializedSize call equals on each string field, every one must
 * be assigned before either runs.
 */
package com.brilatia.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public interface DetailHolder {

    final class Report extends com.google.protobuf.nano.MessageNano {

        public String packageName;
        public String versionName;
        public String checksum;
        public String signature;
        public String key;
        public String sourcePath;
        public boolean hasDeltaPatch;
        public boolean isPreload;
        public boolean isBundled;
        public String abi;
        public String locale;
        public String density;
        public String screenSize;
        public String channel;
        public boolean isInstant;
        public long fileSize;
        public long downloadedBytes;
        public long createdTime;
        public long updatedTime;
        public long expireTime;
        public long lastUsedTime;
        public boolean isSigned;
        public String sourceUrl;
        /**
         * Repeated field 24 of KeyValue messages; null elements are skipped both on write and in
         * the size.
         */
        public TagHolder.KeyValue[] splits;
        public boolean isObfuscated;
        public long reportVersionCode;
        public long minSdkVersion;
        public long targetSdkVersion;
        /**
         * Optional nested message, field 29; null means absent and nothing is written.
         */
        public MetricsHolder.MetricsMessage extras;
        /**
         * Map field 30 from string keys to double values; null means absent, and mergeFrom creates
         * the map when its first entry arrives.
         */
        public Map<String, Double> scores;
        /**
         * Repeated string field 31, which is encoded with two-byte tags, unlike AppInfo's tags.
         */
        public String[] tagList;
        public long installTime;
        public boolean isDebug;
        public boolean isEnabled;
        /**
         * Optional nested message, field 35; null means absent.
         */
        public SimpleHolder.NameMessage label;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Each string field is compared with equals on the field itself, so it must be
            // non-null here. The empty string counts as absent and is not written.
            if (!this.packageName.equals("")) {
                output.writeString(1, this.packageName);
            }
            if (!this.versionName.equals("")) {
                output.writeString(2, this.versionName);
            }
            if (!this.checksum.equals("")) {
                output.writeString(3, this.checksum);
            }
            if (!this.signature.equals("")) {
                output.writeString(4, this.signature);
            }
            if (!this.key.equals("")) {
                output.writeString(5, this.key);
            }
            if (!this.sourcePath.equals("")) {
                output.writeString(6, this.sourcePath);
            }
            // Booleans are written only when true, so false and unset are the same on the wire and
            // both read back as false.
            if (this.hasDeltaPatch) {
                output.writeBool(7, this.hasDeltaPatch);
            }
            if (this.isPreload) {
                output.writeBool(8, this.isPreload);
            }
            if (this.isBundled) {
                output.writeBool(9, this.isBundled);
            }
            if (!this.abi.equals("")) {
                output.writeString(10, this.abi);
            }
            if (!this.locale.equals("")) {
                output.writeString(11, this.locale);
            }
            if (!this.density.equals("")) {
                output.writeString(12, this.density);
            }
            if (!this.screenSize.equals("")) {
                output.writeString(13, this.screenSize);
            }
            if (!this.channel.equals("")) {
                output.writeString(14, this.channel);
            }
            if (this.isInstant) {
                output.writeBool(15, this.isInstant);
            }
            // 64-bit values are skipped only at zero. A negative value is still written, and as an
            // int64 varint it takes ten bytes.
            if (this.fileSize != 0) {
                output.writeInt64(16, this.fileSize);
            }
            if (this.downloadedBytes != 0) {
                output.writeInt64(17, this.downloadedBytes);
            }
            if (this.createdTime != 0) {
                output.writeInt64(18, this.createdTime);
            }
            if (this.updatedTime != 0) {
                output.writeInt64(19, this.updatedTime);
            }
            if (this.expireTime != 0) {
                output.writeInt64(20, this.expireTime);
            }
            if (this.lastUsedTime != 0) {
                output.writeInt64(21, this.lastUsedTime);
            }
            if (this.isSigned) {
                output.writeBool(22, this.isSigned);
            }
            if (!this.sourceUrl.equals("")) {
                output.writeString(23, this.sourceUrl);
            }
            // Each non-null split is written as its own length-delimited field 24 entry, in array
            // order.
            if (this.splits != null && this.splits.length > 0) {
                for (TagHolder.KeyValue split : this.splits) {
                    if (split != null) {
                        output.writeMessage(24, split);
                    }
                }
            }
            if (this.isObfuscated) {
                output.writeBool(25, this.isObfuscated);
            }
            if (this.reportVersionCode != 0) {
                output.writeInt64(26, this.reportVersionCode);
            }
            if (this.minSdkVersion != 0) {
                output.writeInt64(27, this.minSdkVersion);
            }
            if (this.targetSdkVersion != 0) {
                output.writeInt64(28, this.targetSdkVersion);
            }
            if (this.extras != null) {
                output.writeMessage(29, this.extras);
            }
            if (this.scores != null) {
                // Writes each map entry as a field 30 submessage. 9 and 1 are the protobuf
                // field-type codes for the string key and double value, matching Map<String,
                // Double>.
                com.google.protobuf.nano.InternalNano.serializeMapField(output, this.scores, 30, 9, 1);
            }
            // Each non-null string in tagList becomes a separate field 31 entry, in array order.
            if (this.tagList != null && this.tagList.length > 0) {
                for (String tag : this.tagList) {
                    if (tag != null) {
                        output.writeString(31, tag);
                    }
                }
            }
            if (this.installTime != 0) {
                output.writeInt64(32, this.installTime);
            }
            if (this.isDebug) {
                output.writeBool(33, this.isDebug);
            }
            if (this.isEnabled) {
                output.writeBool(34, this.isEnabled);
            }
            if (this.label != null) {
                output.writeMessage(35, this.label);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo branch for branch. When this Report is nested through writeMessage,
            // the total becomes its length prefix, so a condition or tag that differs from writeTo
            // corrupts the enclosing message.
            int size = super.computeSerializedSize();
            if (!this.packageName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.packageName);
            }
            if (!this.versionName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.versionName);
            }
            if (!this.checksum.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.checksum);
            }
            if (!this.signature.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.signature);
            }
            if (!this.key.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.key);
            }
            if (!this.sourcePath.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.sourcePath);
            }
            if (this.hasDeltaPatch) {
                // A true boolean costs one tag byte plus one value byte, so hasDeltaPatch adds 2
                // bytes.
                size += CodedOutputByteBufferNano.computeBoolSize(7, this.hasDeltaPatch);
            }
            if (this.isPreload) {
                size += CodedOutputByteBufferNano.computeBoolSize(8, this.isPreload);
            }
            if (this.isBundled) {
                size += CodedOutputByteBufferNano.computeBoolSize(9, this.isBundled);
            }
            if (!this.abi.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.abi);
            }
            if (!this.locale.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.locale);
            }
            if (!this.density.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, this.density);
            }
            if (!this.screenSize.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(13, this.screenSize);
            }
            if (!this.channel.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(14, this.channel);
            }
            if (this.isInstant) {
                size += CodedOutputByteBufferNano.computeBoolSize(15, this.isInstant);
            }
            if (this.fileSize != 0) {
                // Fields 16 and above have tags of 128 or more, which need two varint bytes.
                // computeInt64Size accounts for that, so fileSize = 1 costs 2 + 1 = 3 bytes.
                size += CodedOutputByteBufferNano.computeInt64Size(16, this.fileSize);
            }
            if (this.downloadedBytes != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(17, this.downloadedBytes);
            }
            if (this.createdTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(18, this.createdTime);
            }
            if (this.updatedTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(19, this.updatedTime);
            }
            if (this.expireTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(20, this.expireTime);
            }
            if (this.lastUsedTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(21, this.lastUsedTime);
            }
            if (this.isSigned) {
                size += CodedOutputByteBufferNano.computeBoolSize(22, this.isSigned);
            }
            if (!this.sourceUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(23, this.sourceUrl);
            }
            if (this.splits != null && this.splits.length > 0) {
                for (TagHolder.KeyValue split : this.splits) {
                    if (split != null) {
                        // computeMessageSize covers the tag, the length prefix and the nested
                        // body, matching what writeMessage emits for the same split.
                        size += CodedOutputByteBufferNano.computeMessageSize(24, split);
                    }
                }
            }
            if (this.isObfuscated) {
                size += CodedOutputByteBufferNano.computeBoolSize(25, this.isObfuscated);
            }
            if (this.reportVersionCode != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(26, this.reportVersionCode);
            }
            if (this.minSdkVersion != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(27, this.minSdkVersion);
            }
            if (this.targetSdkVersion != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(28, this.targetSdkVersion);
            }
            if (this.extras != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(29, this.extras);
            }
            if (this.scores != null) {
                // Must use the same field number and type codes as the serializeMapField call in
                // writeTo, or the map's bytes and its counted size diverge.
                size += com.google.protobuf.nano.InternalNano.computeMapFieldSize(this.scores, 30, 9, 1);
            }
            if (this.tagList != null && this.tagList.length > 0) {
                // Field 31 with wire type 2 gives tag 31*8+2 = 250, which needs two varint bytes,
                // hence the two bytes per element. For tagList {"x"} that is (1+1)+2 = 4 bytes.
                int tagSize = 0;
                int tagCount = 0;
                for (String tag : this.tagList) {
                    if (tag != null) {
                        tagCount++;
                        tagSize += CodedOutputByteBufferNano.computeStringSizeNoTag(tag);
                    }
                }
                size += tagSize + tagCount * 2;
            }
            if (this.installTime != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(32, this.installTime);
            }
            if (this.isDebug) {
                size += CodedOutputByteBufferNano.computeBoolSize(33, this.isDebug);
            }
            if (this.isEnabled) {
                size += CodedOutputByteBufferNano.computeBoolSize(34, this.isEnabled);
            }
            if (this.label != null) {
                // label is counted only when non-null, the same test writeTo uses.
                size += CodedOutputByteBufferNano.computeMessageSize(35, this.label);
            }
            return size;
        }

        /**
         * Sets only the fields whose tags appear in the input; every other field keeps its
         * previous value. For a Report that has just been created, that previous value is null for
         * strings, messages and lists, so those string fields must be set before the parsed Report
         * is written or sized.
         */
        @Override
        public Report mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads fields until the end of input (tag 0); unknown fields are skipped.
            while (true) {
                int tag = input.readTag();
                // Tags are the field number times 8 plus the wire type. From field 16 on they
                // reach 128 or more: 128 is field 16 as a varint, and 186 is field 23 as a string
                // (23*8+2).
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.packageName = input.readString();
                        break;
                    case 18:
                        this.versionName = input.readString();
                        break;
                    case 26:
                        this.checksum = input.readString();
                        break;
                    case 34:
                        this.signature = input.readString();
                        break;
                    case 42:
                        this.key = input.readString();
                        break;
                    case 50:
                        this.sourcePath = input.readString();
                        break;
                    case 56:
                        this.hasDeltaPatch = input.readBool();
                        break;
                    case 64:
                        this.isPreload = input.readBool();
                        break;
                    case 72:
                        this.isBundled = input.readBool();
                        break;
                    case 82:
                        this.abi = input.readString();
                        break;
                    case 90:
                        this.locale = input.readString();
                        break;
                    case 98:
                        this.density = input.readString();
                        break;
                    case 106:
                        this.screenSize = input.readString();
                        break;
                    case 114:
                        this.channel = input.readString();
                        break;
                    case 120:
                        this.isInstant = input.readBool();
                        break;
                    case 128:
                        this.fileSize = input.readInt64();
                        break;
                    case 136:
                        this.downloadedBytes = input.readInt64();
                        break;
                    case 144:
                        this.createdTime = input.readInt64();
                        break;
                    case 152:
                        this.updatedTime = input.readInt64();
                        break;
                    case 160:
                        this.expireTime = input.readInt64();
                        break;
                    case 168:
                        this.lastUsedTime = input.readInt64();
                        break;
                    case 176:
                        this.isSigned = input.readBool();
                        break;
                    case 186:
                        this.sourceUrl = input.readString();
                        break;
                    case 194:
                        // Each split is parsed into a fresh KeyValue before being appended, so
                        // entries never share an object.
                        TagHolder.KeyValue splitsEntry = new TagHolder.KeyValue();
                        input.readMessage(splitsEntry);
                        // Grows splits by one per field 24 entry, starting from a zero-length
                        // array when it is null, so entries keep input order.
                        this.splits = Arrays.copyOf(this.splits == null ? new TagHolder.KeyValue[0] : this.splits, (this.splits == null ? 0 : this.splits.length) + 1);
                        this.splits[this.splits.length - 1] = splitsEntry;
                        break;
                    case 200:
                        this.isObfuscated = input.readBool();
                        break;
                    case 208:
                        this.reportVersionCode = input.readInt64();
                        break;
                    case 216:
                        this.minSdkVersion = input.readInt64();
                        break;
                    case 224:
                        this.targetSdkVersion = input.readInt64();
                        break;
                    case 234:
                        // Creates extras only on first sight; a second field 29 merges into the
                        // same object rather than replacing it.
                        if (this.extras == null) {
                            this.extras = new MetricsHolder.MetricsMessage();
                        }
                        input.readMessage(this.extras);
                        break;
                    case 242:
                        // Reads one map entry into scores, creating the map through the factory
                        // when it is null. 10 and 17 are the entry's key and value tags: field 1
                        // length-delimited, and field 2 as fixed 64-bit, the encoding of a double.
                        // A repeated key replaces the earlier value.
                        this.scores = com.google.protobuf.nano.InternalNano.mergeMapEntry(input, this.scores,
                                com.google.protobuf.nano.MapFactories.getMapFactory(), 9, 1, null, 10, 17);
                        break;
                    case 250:
                        // Appends one string per field 31 entry, keeping input order, just as
                        // AppInfo does for its tags.
                        this.tagList = Arrays.copyOf(this.tagList == null ? new String[0] : this.tagList, (this.tagList == null ? 0 : this.tagList.length) + 1);
                        this.tagList[this.tagList.length - 1] = input.readString();
                        break;
                    case 256:
                        this.installTime = input.readInt64();
                        break;
                    case 264:
                        this.isDebug = input.readBool();
                        break;
                    case 272:
                        this.isEnabled = input.readBool();
                        break;
                    case 282:
                        // label follows the same create-once-then-merge rule as extras.
                        if (this.label == null) {
                            this.label = new SimpleHolder.NameMessage();
                        }
                        input.readMessage(this.label);
                        break;
                    default:
                        // A false result ends the read early, returning what has been read. Other
                        // unknown fields are skipped without being stored.
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
