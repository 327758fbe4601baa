/*
 * Contract for a component that is given the current session's details, reports whether it is
 * collecting, and names which service type it is. SessionDetails wraps a session ID as a value
 * object whose equality, hash and text form depend only on that ID.
 */
package session;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

public interface SessionSource {
	void setSessionDetails(@NonNull SessionDetails sessionDetails);

	boolean isCollecting();

	ServiceType getServiceType();

	enum ServiceType {
		CRASHLYTICS, PERFORMANCE, MATT_SAYS_HI;

		/**
		 * Builds a new array on each call, listing the constants in declaration order.
		 */
		public static final ServiceType[] allServices() {
			return new ServiceType[] {CRASHLYTICS, PERFORMANCE, MATT_SAYS_HI};
		}
	}

	public final class SessionDetails {
		@NonNull
		public final String sessionId;

		public SessionDetails(@NonNull String sessionId) {
			this.sessionId = sessionId;
		}

		@NonNull public final String getSessionId() {
			return this.sessionId;
		}

		/**
		 * Equality compares only sessionId; Intrinsics.areEqual also treats two null IDs as equal.
		 */
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			} else if (!(other instanceof SessionDetails)) {
				return false;
			} else {
				SessionDetails that = (SessionDetails)other;
				return Intrinsics.areEqual(this.sessionId, that.sessionId);
			}
		}

		/**
		 * Matches equals: details with the same ID hash alike.
		 */
		public int hashCode() {
			return this.sessionId.hashCode();
		}

		public String toString() {
			return "SessionDetails(sessionId=" + this.sessionId + ")";
		}
	}

}
