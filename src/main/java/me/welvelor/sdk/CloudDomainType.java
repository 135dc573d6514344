package me.welvelor.sdk;

/**
 * The cloud's domains; each reads as its domain text.
 */
public enum CloudDomainType {
    DOMAIN_DEFAULT("welvelor.me");

    private final String domain;

    CloudDomainType(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return domain;
    }
}
