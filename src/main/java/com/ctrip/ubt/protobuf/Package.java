/*
 * Batches telemetry records into one Wire protobuf envelope. A Package holds a repeated list of
 * SubPack, and each SubPack pairs one Common message with repeated lists of eight record kinds.
 * Both types follow the same pattern: a Builder collects fields, and build() passes it to a
 * private constructor that delegates to the public one. equals and hashCode cover every field, and
 * the hash is cached after first use. Lists are wrapped with immutableCopyOf on construction and
 * go through copyOf when a builder is seeded from a message.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class Package extends Message {

	private static final long serialVersionUID = 0L;
	
	/**
	 * The constructor does not apply this default, so an unset part stays null in the built
	 * Package.
	 */
	public static final List<SubPack> DEFAULT_PART = Collections.emptyList();

	@ProtoField(tag = 1, label = REPEATED, messageType = SubPack.class)
	public final List<SubPack> part;
	
	/**
	 * Field assignment happens in the public constructor; setBuilder then passes the builder to
	 * the Message base.
	 */
	private Package(Builder builder) {
		this(builder.part);
		setBuilder(builder);
	}
	
	public Package(List<SubPack> part) {
		this.part = immutableCopyOf(part);
	}
	
	/**
	 * One group within a Package: a single Common plus lists of records. Nothing here requires
	 * common or any list to be set.
	 */
	public static final class SubPack extends Message {

		private static final long serialVersionUID = 0L;

		/**
		 * Like the outer default, these empty lists are never read by the constructors here.
		 */
		public static final List<PageView> DEFAULT_PV = Collections.emptyList();

		public static final List<Monitor> DEFAULT_MONITOR = Collections.emptyList();

		public static final List<UserTrace> DEFAULT_TRACE = Collections.emptyList();

		public static final List<UserMetric> DEFAULT_METRIC = Collections.emptyList();

		public static final List<UserAction> DEFAULT_ACTION = Collections.emptyList();

		public static final List<Hybrid> DEFAULT_HYBRID = Collections.emptyList();

		public static final List<Malfunction> DEFAULT_MALFUNCTION = Collections.emptyList();

		public static final List<UserTrace> DEFAULT_PRIVATETRACE = Collections.emptyList();

		/**
		 * This is the only non-repeated field, and it stays null if the builder never sets it.
		 */
		@ProtoField(tag = 1)
		public final Common common;

		@ProtoField(tag = 2, label = REPEATED, messageType = PageView.class)
		public final List<PageView> pv;

		@ProtoField(tag = 3, label = REPEATED, messageType = Monitor.class)
		public final List<Monitor> monitor;

		/**
		 * trace and privateTrace share the UserTrace element type, and only their tags, 4 and 9,
		 * tell them apart on the wire, so swapping the two silently mislabels the records.
		 */
		@ProtoField(tag = 4, label = REPEATED, messageType = UserTrace.class)
		public final List<UserTrace> trace;

		@ProtoField(tag = 5, label = REPEATED, messageType = UserMetric.class)
		public final List<UserMetric> metric;

		@ProtoField(tag = 6, label = REPEATED, messageType = UserAction.class)
		public final List<UserAction> action;

		@ProtoField(tag = 7, label = REPEATED, messageType = Hybrid.class)
		public final List<Hybrid> hybrid;

		@ProtoField(tag = 8, label = REPEATED, messageType = Malfunction.class)
		public final List<Malfunction> malfunction;

		@ProtoField(tag = 9, label = REPEATED, messageType = UserTrace.class)
		public final List<UserTrace> privateTrace;

		/**
		 * Wraps each list with immutableCopyOf but keeps common as the reference it was given.
		 */
		public SubPack(Common common, List<PageView> pv, List<Monitor> monitor,
				List<UserTrace> trace, List<UserMetric> metric, List<UserAction> action,
				List<Hybrid> hybrid, List<Malfunction> malfunction,
				List<UserTrace> privateTrace) {
			this.common = common;
			this.pv = immutableCopyOf(pv);
			this.monitor = immutableCopyOf(monitor);
			this.trace = immutableCopyOf(trace);
			this.metric = immutableCopyOf(metric);
			this.action = immutableCopyOf(action);
			this.hybrid = immutableCopyOf(hybrid);
			this.malfunction = immutableCopyOf(malfunction);
			this.privateTrace = immutableCopyOf(privateTrace);
		}
		
		private SubPack(Builder builder) {
			this(builder.common, builder.pv, builder.monitor,
					builder.trace, builder.metric, builder.action,
					builder.hybrid, builder.malfunction,
					builder.privateTrace);
			setBuilder(builder);
		}
		
		@Override
		public boolean equals(Object other) {
			if (other == this) return true;
			if (!(other instanceof SubPack)) return false;
			SubPack o = (SubPack) other;
			// Compares common first, then the lists in tag order, and stops at the first
			// difference.
			return equals(common, o.common)
					&& equals(pv, o.pv)
					&& equals(monitor, o.monitor)
					&& equals(trace, o.trace)
					&& equals(metric, o.metric)
					&& equals(action, o.action)
					&& equals(hybrid, o.hybrid)
					&& equals(malfunction, o.malfunction)
					&& equals(privateTrace, o.privateTrace);
		}
		
		@Override
		public int hashCode() {
			// The hash is cached in the inherited field, with zero meaning not yet computed, so a
			// group that hashes to 0 is recomputed on each call.
			int result = hashCode;
			if (result == 0) {
				// A null common adds 0, but a null list adds 1, matching an empty list's
				// List.hashCode. With every field null, the sequence is 0, then 0*37+1 = 1, then
				// 1*37+1 = 38, and so on through the eight lists.
				result = common != null ? common.hashCode() : 0;
				result = result * 37 + (pv != null ? pv.hashCode() : 1);
				result = result * 37 + (monitor != null ? monitor.hashCode() : 1);
				result = result * 37 + (trace != null ? trace.hashCode() : 1);
				result = result * 37 + (metric != null ? metric.hashCode() : 1);
				result = result * 37 + (action != null ? action.hashCode() : 1);
				result = result * 37 + (hybrid != null ? hybrid.hashCode() : 1);
				result = result * 37 + (malfunction != null ? malfunction.hashCode() : 1);
				result = result * 37 + (privateTrace != null ? privateTrace.hashCode() : 1);
				hashCode = result;
			}
			return result;
		}
		
		public static final class Builder extends Message.Builder<SubPack> {

			public Common common;

			public List<PageView> pv;

			public List<Monitor> monitor;

			public List<UserTrace> trace;

			public List<UserMetric> metric;

			public List<UserAction> action;

			public List<Hybrid> hybrid;

			public List<Malfunction> malfunction;

			public List<UserTrace> privateTrace;
			
			public Builder() {
			}
			
			/**
			 * Seeding from a message keeps common as the same reference and passes each list
			 * through copyOf. A null message leaves every builder field null.
			 */
			public Builder(SubPack message) {
				super(message);
				if (message == null) {
					return;
				}
				this.common = message.common;
				this.pv = copyOf(message.pv);
				this.monitor = copyOf(message.monitor);
				this.trace = copyOf(message.trace);
				this.metric = copyOf(message.metric);
				this.action = copyOf(message.action);
				this.hybrid = copyOf(message.hybrid);
				this.malfunction = copyOf(message.malfunction);
				this.privateTrace = copyOf(message.privateTrace);
			}
			
			public Builder common(Common common) {
				this.common = common;
				return this;
			}
			
			/**
			 * Every list setter passes its argument through checkForNulls, so one null record
			 * fails when the list is set rather than later.
			 */
			public Builder pv(List<PageView> pv) {
				this.pv = checkForNulls(pv);
				return this;
			}

	        public Builder monitor(List<Monitor> monitor) {
	        	this.monitor = checkForNulls(monitor);
	        	return this;
	        }
		
	        public Builder trace(List<UserTrace> trace) {
	        	this.trace = checkForNulls(trace);
	        	return this;
	        }

	        public Builder metric(List<UserMetric> metric) {
	        	this.metric = checkForNulls(metric);
	        	return this;
	        }

	        public Builder action(List<UserAction> action) {
	        	this.action = checkForNulls(action);
	        	return this;
	        }

	        public Builder hybrid(List<Hybrid> hybrid) {
	        	this.hybrid = checkForNulls(hybrid);
	        	return this;
	        }

	        public Builder malfunction(List<Malfunction> malfunction) {
	        	this.malfunction = checkForNulls(malfunction);
	        	return this;
	        }

	        /**
	         * Stores into privateTrace, tag 9, even though its element type is the same as trace.
	         */
	        public Builder privateTrace(List<UserTrace> privateTrace) {
	        	this.privateTrace = checkForNulls(privateTrace);
	        	return this;
	        }

	        @Override
	        public SubPack build() {
	            // Nothing checks that common or any list has been set.
	            return new SubPack(this);
	        }
		}
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof Package)) return false;
		Package o = (Package) other;
		// Equality rests entirely on the part list.
		return equals(part, o.part);
	}
	
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// With part null the hash is 1, the same value an empty part list gives through
			// List.hashCode. The same zero-means-uncomputed caching as in SubPack applies.
			result = part != null ? part.hashCode() : 1;
			hashCode = result;
		}
		return result;
	}
	
    public static final class Builder extends Message.Builder<Package> {

    	public List<SubPack> part;
    	
    	public Builder() {
    	}
    	
    	/**
    	 * A null message leaves part null; otherwise part goes through copyOf.
    	 */
    	public Builder(Package message) {
    		super(message);
    		if (message == null) {
    			return;
			}
    		this.part = copyOf(message.part);
    	}
    	
    	/**
    	 * checkForNulls rejects a list that contains a null SubPack.
    	 */
    	public Builder part(List<SubPack> part) {
    		this.part = checkForNulls(part);
    		return this;
    	}
    	
		@Override
		public Package build() {
			// No validation runs, so a Package may be built with part still null.
			return new Package(this);
		}
    }
}
