/*
 * Two-value switch passed to UBTAgent.init to pick the deployment.
 */
package com.ctrip.ubt.mobile;

/**
 * Deployment the SDK reports to: production or the UAT test environment.
 */
public enum Environment {
    PRD,
    UAT
}
