package com.ralrotec.calculationcore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Program state between the command interpreter and the saving layer: the program list as the UI
 * reads it.
 */
public class ProgramCore extends CommandExecutor {

    /**
     * The program list: one Name/Desc map per program, saved programs first and the built-in
     * programs from populateMenu at the end.
     */
    public ArrayList<HashMap> getPrograms() {
        return entries;
    }
}
