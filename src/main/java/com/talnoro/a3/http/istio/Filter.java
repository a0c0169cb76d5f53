/*
 * Models one entry of an EnvoyFilter spec.filters list for Jackson. It holds where the filter
 * applies (a ListenerMatch on port, port name prefix, listener type, protocol and addresses),
 * where it sits among existing filters (an InsertPosition of index and relativeTo), its type and
 * name, and a free-form config map. Builder setters return this, and EnvoyFilterSpec.filter
 * appends instances to the spec.
 */
package com.talnoro.a3.http.istio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talnoro.a3.http.istio.EnvoyFilter.PatchContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@code spec.filters} field in an {@code EnvoyFilter}
 * definition.
 */
@JsonInclude(Include.NON_EMPTY)
@JsonPropertyOrder({ "listenerMatch", "insertPosition", "filterType", "filterName", "filterConfig" })
@JsonIgnoreProperties( ignoreUnknown = true )
public class Filter {

    // Written by constant name as filterType, like the other enums in this class.
    public enum FilterType {
        INVALID,
        HTTP,
        NETWORK
    }

    public enum ListenerProtocol {
        ALL,
        HTTP,
        TCP
    }

    public enum Index {
        FIRST,
        LAST,
        BEFORE,
        AFTER
    }

    // Every field starts null and NON_EMPTY omits it until set, so a Filter with only a name
    // writes just filterName.
    private ListenerMatch listenerMatch;
    private InsertPosition insertPosition;
    private FilterType filterType;
    private String filterName;
    // The setter keeps the caller's map by reference, while getFilterConfig hands out copies.
    private Map<String, Object> filterConfig;

    public Filter listenerMatch(ListenerMatch listenerMatch) {
        this.listenerMatch = listenerMatch;
        return this;
    }

    public Filter insertPosition(InsertPosition insertPosition) {
        this.insertPosition = insertPosition;
        return this;
    }

    public Filter filterType(FilterType filterType) {
        this.filterType = filterType;
        return this;
    }

    public Filter filterName(String filterName) {
        this.filterName = filterName;
        return this;
    }

    public Filter filterConfig(Map<String, Object> filterConfig) {
        this.filterConfig = filterConfig;
        return this;
    }

    public ListenerMatch getListenerMatch() {
        return listenerMatch;
    }

    public InsertPosition getInsertPosition() {
        return insertPosition;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public String getFilterName() {
        return filterName;
    }

    public Map<String, Object> getFilterConfig() {
        // Returns null when unset, otherwise a shallow copy: top-level edits to the result don't
        // reach this Filter, but nested maps or lists inside it are still shared.
        return this.filterConfig == null ? null : new HashMap<>(this.filterConfig);
    }

    @JsonInclude(Include.NON_EMPTY)
    @JsonPropertyOrder({ "portNumber", "portNamePrefix", "listenerType", "listenerProtocol", "address" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class ListenerMatch {

        private Integer portNumber;
        private String portNamePrefix;
        // Reuses EnvoyFilter.PatchContext, so those constants appear here under the listenerType
        // key.
        private PatchContext listenerType;
        private ListenerProtocol listenerProtocol;
        // Stored and returned by reference; an empty list is omitted under NON_EMPTY.
        private List<String> address;

        public ListenerMatch portNumber(int portNumber) {
            this.portNumber = portNumber;
            return this;
        }

        public ListenerMatch portNamePrefix(String portNamePrefix) {
            this.portNamePrefix = portNamePrefix;
            return this;
        }

        public ListenerMatch listenerType(PatchContext listenerType) {
            this.listenerType = listenerType;
            return this;
        }

        public ListenerMatch listenerProtocol(ListenerProtocol listenerProtocol) {
            this.listenerProtocol = listenerProtocol;
            return this;
        }

        public ListenerMatch address(List<String> address) {
            this.address = address;
            return this;
        }

        public Integer getPortNumber() {
            return portNumber;
        }

        public String getPortNamePrefix() {
            return portNamePrefix;
        }

        public PatchContext getListenerType() {
            return listenerType;
        }

        public ListenerProtocol getListenerProtocol() {
            return listenerProtocol;
        }

        public List<String> getAddress() {
            return address;
        }
    }

    // NON_NULL instead of NON_EMPTY, so an empty relativeTo string is still written while a null
    // one is dropped.
    @JsonInclude(Include.NON_NULL)
    @JsonPropertyOrder({ "index", "relativeTo" })
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class InsertPosition {

        private Index index;
        private String relativeTo;

        public InsertPosition index(Index index) {
            this.index = index;
            return this;
        }

        public InsertPosition relativeTo(String relativeTo) {
            this.relativeTo = relativeTo;
            return this;
        }


        public Index getIndex() {
            return index;
        }


        public String getRelativeTo() {
            return relativeTo;
        }
    }
}
