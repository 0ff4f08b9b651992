/*
 * Lists the available writers after showing an information pane. Each hint adds its full string to
 * the combo box and a row to the shared static tableModel. WritersTableModel is also updated
 * through its setters, which take the 1-based writer position and fire a cell update for the
 * changed column.
 */
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

class ListWriters extends Command {

    JComboBox comboBox;

    static WritersTableModel tableModel = new WritersTableModel();

    ListWriters(JComboBox comboBox) {
	this.comboBox = comboBox;
        // Each new instance replaces the static model, so its table starts empty, while a holder
        // of the old reference keeps the old rows.
        tableModel = new WritersTableModel();
    }

    int getDialogDelay() {
	return 2000;
    }

    void processHint(String s) {
	this.comboBox.addItem(s);
        int val = 0, i = 0;
        // The leading characters before the first space are read as decimal digits; for "2 Name",
        // val is 2 and the model is " Name", space included.
        for (; i < s.length() && s.charAt(i) != ' '; i++)
            val = val * 10 + s.charAt(i) - '0';
        // The table holds at most 20 rows.
        tableModel.numbers[tableModel.counter] = val;
        tableModel.models[tableModel.counter] = s.substring(i);
        tableModel.progress[tableModel.counter] = 0;
        tableModel.states[tableModel.counter] = "";
        tableModel.cancelButtons[tableModel.counter] = false;
        tableModel.counter++;
    }

    public void run() {
        showCentered(new JOptionPane(i18n("OptionsDialog.writer"),
                                     JOptionPane.INFORMATION_MESSAGE,
                                     JOptionPane.DEFAULT_OPTION, null,
                                     okOption),
                     "");
        execCommand("listWriters");
	super.run();
    }

    static class WritersTableModel extends AbstractTableModel {
        /**
         * Parallel per-row arrays: writer number, model text, progress count, progress limit,
         * status text, and whether a cancel button shows.
         */
        int[] numbers = new int[20];
        String[] models = new String[20];
        int[] progress = new int[20];
        int[] limits = new int[20];
        String[] states = new String[20];
        boolean[] cancelButtons = new boolean[20];
        int counter = 0;


        public WritersTableModel() {
            for (int i = 0; i < limits.length; i++)
                limits[i] = 0;
        }

        /**
         * Limits a column class to a single class.
         */
        public Class getColumnClass(int col) {
            // The class comes from row 0, so this needs at least one row, and column 4's class
            // depends on row 0's button flag.
            return getValueAt(0,col).getClass();
        }

        public int getColumnCount() {
            return 5;
        }

        public String getColumnName(int col) {
            switch (col) {
            case 0: return CDcreator.i18n("Burn.No");
            case 1: return CDcreator.i18n("Burn.Writer");
            case 2: return CDcreator.i18n("Burn.Status");
            default: return "";
            }
        }

        public int getRowCount() {
            return counter;
        }

        public Object getValueAt(int row, int col) {

            switch (col) {
            case 0: return new Integer(numbers[row]);
            case 1: return models[row];
            case 2: return states[row];
            // Progress as a percentage: progress 30 with limit 120 gives 25; a limit of 0 or less
            // gives -1.
            case 3: 
                if (limits[row] <= 0)
                    return new Integer(-1);
                return new Integer(100 * progress[row] / limits[row]);
            // A Boolean shows a button; the empty string shows a blank cell.
            case 4: return cancelButtons[row] ? new Boolean(true) : "";
            default: return "";
            }
	}

        /**
         * Only the cancel button are editable.
         */
        public boolean isCellEditable(int row, int col) {
            return col == 4;
        }

        void setCancelButton(int no, boolean val) {
            // Positions are 1-based: values of 0 or less are ignored and the rest are shifted to
            // row indexes.
            if (no<=0)
                return;
            no--;
            cancelButtons[no] = val;
            fireTableCellUpdated(no, 4);
        }

        void setProgress(int no, int val) {
            if (no<=0)
                return;
            no--;
            progress[no] = val;
            fireTableCellUpdated(no, 3);
        }

        void setRange(int no, int val) {
            if (no<=0)
                return;
            no--;
            // An unchanged limit returns early and sends no update event.
            if (val == limits[no])
                return;
            limits[no] = val;
            fireTableCellUpdated(no, 3);
        }

        void setState(int no, String val) {
            if (no<=0)
                return;
            no--;
            states[no] = val;
            fireTableCellUpdated(no, 2);
        }
    }
}
