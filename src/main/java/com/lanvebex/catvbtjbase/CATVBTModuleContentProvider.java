package com.lanvebex.catvbtjbase;

import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * ModuleContentProvider
 * Fournisseur de contenu pour la vue "ProjectsView"
 * <br><b>Role: </b>
 * Cette classe permet de
 * <ul>
 * <li>Renvoyer les elements image dans les methodes getChildren(Object element)
 * et getElements(Object element)</li>
 * <li>Renvoyer le parent associe a un element avec getParent(Object element)</li>
 * <li>Verifier la presence d'enfants de l'element avec hasChildren(Object element)</li>
 * </ul>
 * <br><b>Methodes:</b>
 * <ul>
 * <li>getChildren(Object element)</li>
 * </ul>
 * <br><b>Constructeurs:</b> Non documente, constructeur par defaut
 * @see ITreeContentProvider
 */

public class CATVBTModuleContentProvider implements ITreeContentProvider
{
    /**
     * Stored from inputChanged but not read in this class.
     */
    private Viewer viewer; // vue de la methode


    /**
     * implemente les methodes de l'interface IContentProvider
     * Empty implementation, dispose() methode  heritee
     */
    public void dispose()
    {
    }


    /**
     * Etant donne un element parent (IWorkspace, IProject ou IFolder) renvoie les elements enf sous forme
     * de tableau d'Object<br>
     * Pour un projet, renvoie les dossiers contenant un IdentityCard ; pour un tel dossier,
     * renvoie les sous-dossiers .mj contenant un Imakefile.mk. Sinon renvoie Object[0].
     * @param parentElement Object parent dont il faut renvoyer les enf
     * @return Un tableau d'Objet qui represente les IFolder contenant un dossier IdentityCard ou
     * les .mj de ce dernier.
     */
    public Object[] getChildren(Object parentElement)
    {
        // A workspace input shows every project, with no filter.
        if (parentElement instanceof IWorkspace)
        {
            return ((IWorkspace) parentElement).getRoot().getProjects();
        }
        // IProject is tested before the general IContainer branch because a project is also a
        // container.
        if (parentElement instanceof IProject) // Partie pbml: il faut verifier l'accessibilite de l'elt projet
        {
            IContainer container = (IContainer) parentElement;
            boolean accessible = container.isAccessible();

            // A closed or missing project has no readable members, so it gets no children.
            if (accessible) // L'element est accessible pas de surprise
            {
                try
                {
                    Vector folders = new Vector();
                    IResource[] members = container.members();

                    // Only folders that directly hold an "IdentityCard" member are kept, so
                    // projects without one show up empty.
                    for (int i = 0; i < members.length; ++i)
                    {
                        // The type check must come before the IFolder cast to avoid a
                        // ClassCastException on files.
                        if ((members[i].getType() == IResource.FOLDER) &&
                            (((IFolder) members[i]).findMember("IdentityCard") != null))
                            folders.addElement(members[i]);
                    }
                    // Copies into a plain Object[] because the viewer API needs an array, not a
                    // Vector.
                    Object[] retour = new Object[folders.size()];
                    folders.copyInto(retour);
                    return retour;
                } catch (CoreException e)
                {
                }
            } else // Non accessible donc pas d'enf que des Object[0] :x
            {
                return new Object[0];
            }
        } else if (parentElement instanceof IContainer) // parentElement instanceof IFolder
        {
            IContainer container = (IContainer) parentElement;
            boolean accessible = container.isAccessible();

            if (accessible) // L'element est accessible pas de surprise
            {
                // Only a folder holding an IdentityCard has .mj children; any other container
                // returns an empty array.
                if ((container.getType() == IResource.FOLDER) &&
                    (((IFolder) container).findMember("IdentityCard") != null))
                {
                    try
                    {
                        Vector folders = new Vector();
                        IResource[] members = container.members();

                        for (int i = 0; i < members.length; ++i)
                        {
                            // A child must be a folder, must hold an "Imakefile.mk" and must end
                            // in ".mj". For example "Foo.mj" without a makefile is left out.
                            if (((members[i].getType() == IResource.FOLDER) &&
                                 (((IFolder) members[i]).findMember("Imakefile.mk") != null) &&
                                 (members[i].getName().endsWith(".mj"))))
                            {
                                folders.addElement(members[i]);
                            }
                        }
                        Object[] retour = new Object[folders.size()];
                        folders.copyInto(retour);
                        return retour;
                    } catch (CoreException e)
                    {
                    }
                } else // Pas un dossier avec IdentityCard donc pas d'enf
                {
                    return new Object[0];
                }
            }
        }
        // Shared fallback for unknown elements, inaccessible folders and swallowed CoreExceptions;
        // never returns null.
        return new Object[0];
    }


    /**
     * implementation interface ITreeContentProvider
     */
    public Object[] getElements(Object inputElement)
    {
        // The tree root is handled like any parent, so a workspace input lists its projects.
        return getChildren(inputElement); // Meme comportement que getChildren
    }


    /**
     * retourne le parent de l'element donne dans la vue (Project ou RootWorkspace)
     * @param element l'element pour lequel on demande le parent
     * @return le parent sous forme d'un Object et pas d'une Resource
     */
    public Object getParent(Object element)
    {
        if (element instanceof IResource)
        {
            return ((IResource) element).getParent();
        }
        return null;
    }


    /**
     * teste si l'element est un conteneur ou non.
     * @param element Element dont on demande si c'est un conteneur
     * @return true S'il existe un fils, cela veut dire s'il y a des .mj donc utilises dans le projet
     */
    public boolean hasChildren(Object element)
    {
        // Builds the full child array only to test its size, so each call lists members again.
        return getChildren(element).length > 0;
    }


    /**
     * Notifie ce contenu provider que l'entree (inputElement) a change.
     * @param viewer Viewer sur laquelle le provider s'applique
     * @param oldInput Objet en donnee avant le changement d'entree
     * @param newInput Objet en donnee apres le changement d'entree
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        this.viewer = viewer;
    }


    /**
     * Indique si l'objet donne a ete detruit.
     * @param element Une ressource ou un element conteneur
     * @return true Si l'element est une ressource qui n'existe plus
     */
    public boolean isDeleted(Object element)
    {
        // Non-resource elements are never reported as deleted.
        return (element instanceof IResource) &&
                !((IResource) element).exists();
    }


}
