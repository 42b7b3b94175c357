/*
 * Listener for a file result: a null file starts a new project in the given view group, and any
 * other file is opened there through Project.openFile.
 */
package lib;

import java.io.File;

final class FileResultHandler implements Listener {

    private Project owner;

    FileResultHandler(Project owner) {
        this.owner = owner;
    }

    @Override
    public final void dispatch(int i, Object a, Object b) {
        File path = (File) a;
        ViewGroup container = (ViewGroup) b;
        if (path == null) {
            owner.newProject(container);
        } else {
            Project.openFile(owner, path, container);
        }
    }
}
