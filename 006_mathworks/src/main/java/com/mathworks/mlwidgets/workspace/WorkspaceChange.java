/*
 * Represents which kinds of workspace change happened, as six yes/no flags: add, array-all,
 * array-change, clear, delete and scope. getInstance maps a combination with exactly one flag set
 * to one of six shared instances, and any other combination, including none set, to a new
 * WorkspaceChangeMulti that stores the flags. merge combines two changes by OR-ing each flag into
 * a new multi instance. summarizeAsInt gives an integer code, which toString turns into a name
 * through WorkspaceCommands, while getEventName builds a name from the flags themselves.
 */
package com.mathworks.mlwidgets.workspace;

/**
 * Immutable data carrier for workspace change notifications.
 */
public abstract class WorkspaceChange {
    /**
     * One shared instance per single kind. getInstance and getArrayAllInstance hand out these same
     * objects, so two single changes of the same kind are the same reference, and merging one with
     * itself hits the identity check in merge and returns it unchanged.
     */
    private static final WorkspaceChange ADD = new WorkspaceChangeAdd();
    private static final WorkspaceChange ARRAY_ALL = new WorkspaceChangeArrayAll();
    private static final WorkspaceChange ARRAY_CHANGE = new WorkspaceChangeArrayChange();
    private static final WorkspaceChange CLEAR = new WorkspaceChangeClear();
    private static final WorkspaceChange DELETE = new WorkspaceChangeDelete();
    private static final WorkspaceChange SCOPE = new WorkspaceChangeScope();
    

    /**
     * Each branch tests all six flags, so a shared instance is returned only when exactly one flag
     * is true. For example, (true, false, false, false, false, false) gives ADD, while (true,
     * false, false, true, false, false) or all false falls to the last branch and creates a new
     * multi instance on every call.
     */
    static WorkspaceChange getInstance(boolean fAdd,
                                       boolean fArrayAll,
                                       boolean fArrayChange,
                                       boolean fClear,
                                       boolean fDelete,
                                       boolean fScope) {
        if (fAdd && !fArrayAll && !fArrayChange && !fClear && !fDelete && !fScope)
            return ADD;
        else if (!fAdd && fArrayAll && !fArrayChange && !fClear && !fDelete && !fScope)
            return ARRAY_ALL;
        else if (!fAdd && !fArrayAll && fArrayChange && !fClear && !fDelete && !fScope)
            return ARRAY_CHANGE;
        else if (!fAdd && !fArrayAll && !fArrayChange && fClear && !fDelete && !fScope)
            return CLEAR;
        else if (!fAdd && !fArrayAll && !fArrayChange && !fClear && fDelete && !fScope)
            return DELETE;
        else if (!fAdd && !fArrayAll && !fArrayChange && !fClear && !fDelete && fScope)
            return SCOPE;
        else
            return new WorkspaceChangeMulti(fAdd, fArrayAll, fArrayChange, fClear, fDelete, fScope);                                         
    }
    
    /**
     * Returns the shared array-all object, the same one getInstance gives when only fArrayAll is
     * set.
     */
    static WorkspaceChange getArrayAllInstance() {
        return ARRAY_ALL;
    }
    
    private WorkspaceChange() {
        // Note: This also prevents subclassing outside of this class.
    }
    
    /**
     * Did at least one array on the workspace change, without a particular
     * array being known?
     */
    public abstract boolean isArrayAllEvent();
    
    /**
     * Did the contents of at least one array on the workspace change?
     */
    public abstract boolean isArrayChangeEvent();
    
    /**
     * Did a new array get added to the workspace?
     */
    public abstract boolean isAddEvent();

    /**
     * Did an array get cleared from the workspace?
     */
    public abstract boolean isClearEvent();

    /**
     * Did an array get deleted from the workspace?
     */    
    public abstract boolean isDeleteEvent();
    
    /**
     * Did the MATLAB scope (function workspace) change?
     */    
    public abstract boolean isScopeEvent();
    
    /**
     * Each single kind returns its own constant, and WorkspaceChangeMulti returns 0x1, the same
     * value as the array-all kind, so this code alone does not tell a combined change from an
     * array-all one.
     */
    public abstract int summarizeAsInt();
    
    /**
     * Readable name of the change; for the multi form it is built from the flags rather than from
     * summarizeAsInt.
     */
    protected abstract String getEventName();

    @Override
    public String toString() {
        // The name comes from the integer code, so a combined change prints the name for code 0x1
        // and not the list of flags that getEventName would give.
        return "WorkspaceChange: " + WorkspaceCommands.getEventNameFromCode(summarizeAsInt());
    }
    
    /**
     * Combined change that holds each flag as given. It is created for any flag set that is not
     * exactly one kind, including the case with no flags set, and by every merge that does not
     * return early.
     */
    private static class WorkspaceChangeMulti extends WorkspaceChange {
        /**
         * The flags are set once in the constructor and never reassigned, so an instance does not
         * change after creation.
         */
        private boolean fAdd;
        private boolean fArrayAll;
        private boolean fArrayChange;
        private boolean fClear;
        private boolean fDelete;
        private boolean fScope;

        private WorkspaceChangeMulti(boolean fAdd,
                                     boolean fArrayAll,
                                     boolean fArrayChange,
                                     boolean fClear,
                                     boolean fDelete,
                                     boolean fScope) {     
            super();
            this.fScope = fScope;
            this.fAdd = fAdd;
            this.fClear = fClear;
            this.fDelete = fDelete;
            this.fArrayChange = fArrayChange;
            this.fArrayAll = fArrayAll;
        }

        @Override
        public boolean isAddEvent() {
            return fAdd;
        }

        @Override
        public boolean isClearEvent() {
            return fClear;
        }

        @Override
        public boolean isDeleteEvent() {
            return fDelete;
        }
        
        @Override
        public boolean isArrayAllEvent() {
            return fArrayAll;
        }
        
        @Override
        public boolean isArrayChangeEvent() {
            return fArrayChange;
        }

        @Override
        public boolean isScopeEvent() {
            return fScope;
        }

        @Override
        public int summarizeAsInt() {
            return 0x1;
        }

        @Override
        protected String getEventName() {
            // Appends the name of each set flag, followed by a space, in the fixed order add,
            // array-all, array-change, clear, delete, scope. Each code passed here is the one the
            // matching single kind returns from summarizeAsInt, so a flag's name is the same in
            // both forms. With add and clear set, the result is the add name, a space, the clear
            // name and a trailing space. With no flags set, it is the empty string.
            StringBuffer buffer = new StringBuffer("");
            
            if (fAdd)
                buffer.append(WorkspaceCommands.getEventNameFromCode(1073741824)).append(' ');
            if (fArrayAll)
                buffer.append(WorkspaceCommands.getEventNameFromCode(1)).append(' ');
            if (fArrayChange)
                buffer.append(WorkspaceCommands.getEventNameFromCode(134217728)).append(' ');
            if (fClear)
                buffer.append(WorkspaceCommands.getEventNameFromCode(536870912)).append(' ');
            if (fDelete)
                buffer.append(WorkspaceCommands.getEventNameFromCode(268435456)).append(' ');
            if (fScope)
                buffer.append(WorkspaceCommands.getEventNameFromCode(Integer.MIN_VALUE)).append(' ');
            
            return buffer.toString();
        }       
    }

    /**
     * Base for the six fixed kinds. Its name comes from its own summarizeAsInt code, so each
     * subclass only supplies the six flag answers and its code.
     */
    private static abstract class WorkspaceChangeSingle extends WorkspaceChange {
        private WorkspaceChangeSingle() {
            super();
        }
        
        @Override
        protected String getEventName() {
            return WorkspaceCommands.getEventNameFromCode(summarizeAsInt());
        }
    }
    
    /**
     * Each of the six single-kind classes below answers true for exactly one flag method and false
     * for the other five, and returns its own code from summarizeAsInt. Only one instance of each
     * is made, in the static fields above.
     */
    private static class WorkspaceChangeAdd extends WorkspaceChangeSingle {
        private WorkspaceChangeAdd() {
            super();
        }
        
        @Override
        public boolean isAddEvent() {
            return true;
        }      
        
        @Override
        public boolean isArrayAllEvent() {
            return false;
        }
        
        @Override
        public boolean isArrayChangeEvent() {
            return false;
        }
        
        @Override
        public boolean isClearEvent() {
            return false;
        }
        
        @Override
        public boolean isDeleteEvent() {
            return false;
        }
        
        @Override
        public boolean isScopeEvent() {
            return false;
        }        
        
        @Override
        public int summarizeAsInt() {
            return 1073741824;
        }
    }
    
    private static class WorkspaceChangeArrayAll extends WorkspaceChangeSingle {      
        private WorkspaceChangeArrayAll() {
            super();
        }
        
        @Override
        public boolean isAddEvent() {
            return false;
        }        
        
        @Override
        public boolean isArrayAllEvent() {
            return true;
        }
        
        @Override
        public boolean isArrayChangeEvent() {
            return false;
        }

        @Override
        public boolean isClearEvent() {
            return false;
        }

        @Override
        public boolean isDeleteEvent() {
            return false;
        }

        @Override
        public boolean isScopeEvent() {
            return false;
        }
        
        @Override
        public int summarizeAsInt() {
            return 1;
        }
    }
    
    private static class WorkspaceChangeArrayChange extends WorkspaceChangeSingle {      
        private WorkspaceChangeArrayChange() {
            super();
        }
        
        @Override
        public boolean isAddEvent() {
            return false;
        }
        
        @Override
        public boolean isArrayAllEvent() {
            return false;
        }
        
        @Override
        public boolean isArrayChangeEvent() {
            return true;
        }

        @Override
        public boolean isClearEvent() {
            return false;
        }

        @Override
        public boolean isDeleteEvent() {
            return false;
        }

        @Override
        public boolean isScopeEvent() {
            return false;
        }
        
        @Override
        public int summarizeAsInt() {
            return 134217728;
        }
    }  
    
    private static class WorkspaceChangeClear extends WorkspaceChangeSingle {
        private WorkspaceChangeClear() {
            super();
        }
        
        @Override
        public boolean isAddEvent() {
            return false;
        }
        
        @Override
        public boolean isArrayAllEvent() {
            return false;
        }
        
        @Override
        public boolean isArrayChangeEvent() {
            return false;
        }        
        
        @Override
        public boolean isClearEvent() {
            return true;
        }

        @Override
        public boolean isDeleteEvent() {
            return false;
        }

        @Override
        public boolean isScopeEvent() {
            return false;
        }
        
        @Override
        public int summarizeAsInt() {
            return 536870912;
        }
    }
    
    private static class WorkspaceChangeDelete extends WorkspaceChangeSingle {     
        private WorkspaceChangeDelete() {
            super();
        }
        
        @Override
        public boolean isAddEvent() {
            return false;
        }
        
        @Override
        public boolean isArrayAllEvent() {
            return false;
        }
        
        @Override
        public boolean isArrayChangeEvent() {
            return false;
        }        
        
        @Override
        public boolean isClearEvent() {
            return false;
        }

        @Override
        public boolean isDeleteEvent() {
            return true;
        }

        @Override
        public boolean isScopeEvent() {
            return false;
        }       
        
        @Override
        public int summarizeAsInt() {
            return 268435456;
        }
    }
    
    private static class WorkspaceChangeScope extends WorkspaceChangeSingle {
        private WorkspaceChangeScope() {
            super();           
        }
        
        @Override
        public boolean isAddEvent() {
            return false;
        }     
        
        @Override
        public boolean isArrayAllEvent() {
            return false;
        }
        
        @Override
        public boolean isArrayChangeEvent() {
            return false;
        }
        
        @Override
        public boolean isClearEvent() {
            return false;
        }

        @Override
        public boolean isDeleteEvent() {
            return false;
        }

        @Override
        public boolean isScopeEvent() {
            return true;
        }
        
        @Override
        public int summarizeAsInt() {
            return Integer.MIN_VALUE;
        }
    }
    
    public WorkspaceChange merge(WorkspaceChange newChange) {
        // Nothing to merge with null or with itself.
        if (newChange == null || newChange == this)
            return this;
        
        // Each flag is OR-ed without going through getInstance, and neither input is modified.
        // Merging ADD with CLEAR gives a multi with add and clear set, and merging ADD with a
        // separate multi holding only add still gives a new multi rather than ADD.
        return new WorkspaceChangeMulti(newChange.isAddEvent() || isAddEvent(),
                                        newChange.isArrayAllEvent() || isArrayAllEvent(),
                                        newChange.isArrayChangeEvent() || isArrayChangeEvent(),
                                        newChange.isClearEvent() || isClearEvent(),
                                        newChange.isDeleteEvent() || isDeleteEvent(),
                                        newChange.isScopeEvent() || isScopeEvent());
    }
}
