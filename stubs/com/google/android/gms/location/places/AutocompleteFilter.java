// Stand-in for Google Places' AutocompleteFilter: the place type and country a search is limited to.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    public static final int TYPE_FILTER_ADDRESS = 2;

    private final int typeFilter;
    private final String country;

    private AutocompleteFilter(int typeFilter, String country) {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    public static final class Builder {

        private int typeFilter;
        private String country;

        public Builder() {
        }

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}
