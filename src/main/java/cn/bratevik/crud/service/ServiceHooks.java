/*
 * Combines two hooks into one so that a service holding a single hook can run both; each callback
 * passes the same arguments to existing and then to added.
 */
package cn.bratevik.crud.service;

/**
 * Chains two hooks: at every step the existing hook runs, then the added one.
 */
public class ServiceHooks implements ServiceHook {

    private final ServiceHook existing;

    private final ServiceHook added;

    public ServiceHooks(ServiceHook existing, ServiceHook added) {
        this.existing = existing;
        this.added = added;
    }

    /**
     * The entity is found only when both hooks accept it.
     */
    @Override
    public boolean onFindById(Object entity) {
        // && short-circuits, so when existing rejects the entity, added is never asked; either
        // hook alone can hide a row.
        return existing.onFindById(entity) && added.onFindById(entity);
    }

    @Override
    public void onCreating(Object entity, Object input) {
        // If existing throws, added does not run for this step; the same holds for every
        // forwarding method below.
        existing.onCreating(entity, input);
        added.onCreating(entity, input);
    }

    @Override
    public void onUpdating(Object entity, Object input) {
        existing.onUpdating(entity, input);
        added.onUpdating(entity, input);
    }

    @Override
    public void onSaving(Object entity, Object input) {
        existing.onSaving(entity, input);
        added.onSaving(entity, input);
    }

    @Override
    public void onSaved(Object entity, Object input) {
        existing.onSaved(entity, input);
        added.onSaved(entity, input);
    }

    @Override
    public void onDeleting(Object entity) {
        existing.onDeleting(entity);
        added.onDeleting(entity);
    }

    @Override
    public void onDeleted(Object entity) {
        existing.onDeleted(entity);
        added.onDeleted(entity);
    }

}
